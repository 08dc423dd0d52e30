// Stand-in for Firebase Instance ID (needs Google Play services): hands out a token made once per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * This token is made anew in each process, while a real instance ID persists across app
     * restarts.
     */
    private final InstanceIdResult result =
            new Result("stub-" + UUID.randomUUID());

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Returns an already succeeded task. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }

    private static final class Result extends InstanceIdResult {
        private final String token;

        Result(String token) {
            this.token = token;
        }

        @Override
        public String getToken() {
            return token;
        }
    }
}
