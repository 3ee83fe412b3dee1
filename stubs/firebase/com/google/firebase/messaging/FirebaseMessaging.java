// Replacement for firebase-messaging's FirebaseMessaging: a small working stand-in written for this project.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Records the topics the app subscribes to; nothing is sent anywhere. */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
