/*
 * Checks the buttons on a loaded card. Tapping the image plays the HD stream and mutes music, but
 * only on a card with a thumbnail. Read more opens the article link the portal returns, and it
 * opens nothing for a non-JSON page or a 401. Share sends the title, the link and the card image
 * through a chooser.
 */
package de.garbenor.benetclips

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.view.View

import java.io.File
import java.util.Collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import portal.Portal

class SwipeCardTest : PortalTest() {

    @Test
    fun tappingTheImagePlaysTheHdStreamMutedOnlyWithAThumbnail() {
        val activity = openFeed().get()
        val audio = activity.getSystemService(AudioManager::class.java)
        // The volume starts above zero so that muting shows as 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // Level 0 is item 1, which has no thumbnail: no player starts and the volume stays at 5.
        card(activity, 0).findViewById<View>(R.id.onClickVideoImage).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Level 2 is item 3, which has a thumbnail.
        card(activity, 2).findViewById<View>(R.id.onClickVideoImage).performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, player.action)
        assertEquals(Uri.parse("https://portal.example/3-hd.mp4"), player.data)
        assertEquals("video/mp4", player.type)
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun readMoreOpensTheArticleThePortalLinksOnlyOnSuccess() {
        val activity = openFeed().get()
        card(activity, 1).findViewById<View>(R.id.btn_readMore).performClick()
        var browser: Intent? = null
        // The link comes from a portal request on another thread, so the test polls for the
        // started intent.
        waitFor { browser = shadowOf(activity).nextStartedActivity; browser != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertEquals("https://portal.example/benet/fs/de/news/news_detail_2.jsp", browser!!.dataString)

        // An article page that is not JSON opens nothing and ends no thread.
        val uncaught = Collections.synchronizedList(ArrayList<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects exceptions from any thread, so a crash while handling the HTML answer fails the
        // test; the old handler is put back afterwards.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        card(activity, 3).findViewById<View>(R.id.btn_readMore).performClick()
        waitFor { portal.requests.any { it.endsWith("/appview/benet/4") } }
        // Gives the answer 300 ms to be handled before checking that nothing started.
        Thread.sleep(300)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(emptyList<Throwable>(), uncaught)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A portal that knows no session answers 401.
        portal.close()
        portal = Portal(emptyMap(), emptyList())
        card(activity, 1).findViewById<View>(R.id.btn_readMore).performClick()
        // Waits for the request to reach the new Portal, then gives its 401 answer 300 ms to be
        // handled.
        waitFor { portal.requests.isNotEmpty() }
        Thread.sleep(300)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareSendsTheCardImageThroughTheFileProvider() {
        val activity = openFeed().get()
        card(activity, 2).findViewById<View>(R.id.btn_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share News", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Title 3", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text is the interest line, three newlines, the title, two newlines and the article
        // link.
        assertEquals(activity.getString(R.string.you_may_interested_in) + "\n\n\nTitle 3\n\nhttps://portal.example/benet/fs/de/news/news_detail_3.jsp",
            send.getStringExtra(Intent.EXTRA_TEXT))
        // The image goes out as a content URI from the app's FileProvider, with news_picture.jpg
        // under its files path.
        assertEquals(Uri.parse("content://de.garbenor.benetclips.provider/files/news_picture.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The card image was written into filesDir before it was shared.
        assertTrue(File(activity.filesDir, "news_picture.jpg").length() > 0)
    }
}
