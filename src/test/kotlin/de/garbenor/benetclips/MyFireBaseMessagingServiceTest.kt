/*
 * Hands RemoteMessage objects straight to a freshly set-up MyFireBaseMessagingService and checks
 * the notification it posts: its channel, title and text, and a content intent that opens the
 * stack at the message's video when openFeed passes it to VideoViewActivity after login.
 */
package de.garbenor.benetclips

import android.app.Notification
import android.app.NotificationManager

import com.google.firebase.messaging.RemoteMessage

import de.garbenor.benetclips.activities.VideoViewActivity
import de.garbenor.benetclips.services.MyFireBaseMessagingService

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MyFireBaseMessagingServiceTest : PortalTest() {

    private fun deliver(message: RemoteMessage): Notification {
        val service = Robolectric.setupService(MyFireBaseMessagingService::class.java)
        service.onMessageReceived(message)
        // single() throws unless exactly one notification is held, so a delivery that posts none,
        // or a second one that adds another, fails the test.
        return shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
    }

    @Test
    fun messageNotifiesAndItsTapOpensTheStackAtItsVideo() {
        // The latest message's video opens, not that of one that came before it.
        deliver(RemoteMessage(mapOf("videoid" to "v5")))
        val notification = deliver(RemoteMessage(mapOf("videoid" to "v3"), RemoteMessage.Notification("Breaking", "Body")))
        assertEquals("default_channel", notification.channelId)
        assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the Intent wrapped by the PendingIntent, which a tap on the notification
        // would send.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(VideoViewActivity::class.java.name, intent.component!!.className)

        val activity = openFeed(intent).get()
        // Title 3 belongs to item v3, so the top card shows the video the second message named.
        waitFor { title(activity) == "Title 3" }
    }

    @Test
    fun dataOnlyMessageGetsTheAppTitleAndAnEmptyBody() {
        val notification = deliver(RemoteMessage(mapOf("videoid" to "v3")))
        // Without a notification part, the title falls back to the app's name and the body to an
        // empty string.
        assertEquals("BENET Clips", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT))
    }
}
