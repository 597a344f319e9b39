// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging), which no
// registry serves. A push service can't be had here, so this is plain: a subscription succeeds at
// once and does nothing else. The Task is the served play-services-tasks one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A task already completed with success. */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
