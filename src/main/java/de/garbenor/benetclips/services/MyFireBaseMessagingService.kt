/*
 * Turns each incoming Firebase message into a notification that opens VideoViewActivity, passing
 * the message's videoid data value as an extra. onMessageReceived hands off to showNotification.
 * That method takes the title and body from the notification payload, or uses fallbacks. It then
 * builds a one-shot pending intent, creates the channel on Oreo and later, and posts the
 * notification.
 */
package de.garbenor.benetclips.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.garbenor.benetclips.R
import de.garbenor.benetclips.activities.VideoViewActivity

class MyFireBaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Extra key for the video id on the launch intent; code outside can read it, but only the
         * companion can set it.
         */
        var INTENT_EXTRA_VIDEO_ID = "videoid"
            private set
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        showNotification(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        var title: String?
        var body: String?
        var videoId: String?

        if (remoteMessage.notification != null) {
            title = remoteMessage.notification!!.title
            body = remoteMessage.notification!!.body
        } else {
            title = "BENET Clips"
            body = ""
        }

        // This is null when the data has no videoid key, and the extra then holds null.
        videoId = remoteMessage.data["videoid"]

        val intent = Intent(this, VideoViewActivity::class.java).apply {
            putExtra(INTENT_EXTRA_VIDEO_ID, videoId)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // FLAG_UPDATE_CURRENT puts this message's video id into a pending intent not yet tapped.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val channelId = "default_channel"

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.btn_play)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // Because the id is always 0, each new message replaces the previous notification instead
        // of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
