// Stand-in for Firebase Instance ID (needs Google Play services): the token of this app instance.
package com.google.firebase.iid;

public abstract class InstanceIdResult {

    public abstract String getToken();
}
