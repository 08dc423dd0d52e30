// Stand-in for Firebase Instance ID (needs Google Play services): the id and token of this app instance.
package com.google.firebase.iid;

public abstract class InstanceIdResult {

    public abstract String getId();

    public abstract String getToken();
}
