// Stand-in for Firebase Cloud Messaging's client, which needs Google's push servers and a Firebase
// project's keys: it keeps the topics this device follows. Messages are delivered by whoever stands
// in for the push server (a test) through FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    val topics: MutableSet<String> = mutableSetOf()

    fun subscribeToTopic(topic: String): Task<Void> {
        // Takes effect at once; Firebase completes the task only after its server confirms.
        topics.add(topic)
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        topics.remove(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
