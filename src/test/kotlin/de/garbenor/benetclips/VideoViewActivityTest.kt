/*
 * Exercises VideoViewActivity's card stack and list against the test Portal. The tests cover
 * loading 20 cards from 21 items, offline and timeout handling, drag and swipe gestures, undo, the
 * list mode, reloads on return and the push topic the activity follows. Gestures are MotionEvents
 * dispatched straight to the stack. Most tests begin with openFeed, which logs in first, so
 * feedRequests() is already 1 when a test's own steps begin.
 */
package de.garbenor.benetclips

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.FirebaseMessaging
import com.rd.PageIndicatorView
import com.squareup.picasso.Picasso

import de.garbenor.benetclips.activities.VideoListAdapter
import de.garbenor.benetclips.activities.VideoViewActivity
import de.garbenor.benetclips.activities.ViewHolder

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class VideoViewActivityTest : PortalTest() {

    /**
     * The event lies at the stack's centre offset by (dx, dy), in the stack's own coordinates
     * because it is dispatched to the stack itself.
     */
    private fun touch(stack: View, action: Int, dx: Float, dy: Float) =
        stack.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stack.width / 2f + dx, stack.height / 2f + dy, 0))

    /** Drags the top card by (dx, dy) from the middle of the stack, and lets it go unless told not to. */
    private fun drag(stack: View, dx: Float, dy: Float, release: Boolean = true) {
        touch(stack, MotionEvent.ACTION_DOWN, 0f, 0f)
        // Three moves of a third each: dx 150 gives x offsets of 50, 100 and 150.
        for (step in 1..3) touch(stack, MotionEvent.ACTION_MOVE, dx * step / 3, dy * step / 3)
        if (release) touch(stack, MotionEvent.ACTION_UP, dx, dy)
    }

    private fun <T : View> VideoViewActivity.view(id: Int) = findViewById<T>(id)

    /**
     * The resource id the drawable was created from, as Robolectric records it.
     */
    private fun drawableId(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun feedShowsACardPerItemUpToTwenty() {
        val activity = openFeed().get()
        // 21 items give 20 cards, so the stack stops at twenty.
        assertEquals(20, stack(activity).childCount)
        val top = card(activity)
        // 1500033600 is noon UTC, so the date reads 14.07.2017 in any zone less than 12 hours from
        // UTC.
        assertEquals("Berlin, 14.07.2017", top.findViewById<TextView>(R.id.txt_location_date).text.toString())
        assertEquals("Title 1", title(activity))
        assertEquals("Teaser 1", top.findViewById<TextView>(R.id.txt_teaserText).text.toString())
        val indicator = card(activity, 3).findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        // Level 3 is item 4, so a selection of 3 counts from 0.
        assertEquals(listOf(20, 3), listOf(indicator.count, indicator.selection))
        // 1 has no thumbnail, the one of 2 fails to load, the one of 3 loads.
        waitFor { card(activity, 1).findViewById<View>(R.id.playButtonImg).visibility == View.GONE }
        // Item 1 has no thumbnail, so the placeholder shows without a play button.
        assertEquals(R.mipmap.image_missing, drawableId(top.findViewById(R.id.onClickVideoImage)))
        assertEquals(View.GONE, top.findViewById<View>(R.id.playButtonImg).visibility)
        assertEquals(View.VISIBLE, card(activity, 2).findViewById<View>(R.id.playButtonImg).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.newsLabel).visibility)
    }

    @Test
    fun offlineShowsToastAndRequestsNothing() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.setupActivity(VideoViewActivity::class.java)
        assertEquals(activity.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast())
        // Allows 200 ms for any background request to reach the portal before counting.
        Thread.sleep(200)
        assertEquals(0, feedRequests())
    }

    @Test
    fun aSilentServerIsAskedFiveTimesThenATimeoutToastShows() {
        portal.close()
        // A backlog of 50 lets every retry connect, and the thread below accepts and holds each
        // connection without answering.
        ServerSocket(443, 50, InetAddress.getByName("127.0.0.1")).use { server ->
            val connections = Collections.synchronizedList(ArrayList<Socket>())
            // accept throws once use closes the server, which ends the thread.
            thread { try { while (true) connections.add(server.accept()) } catch (e: IOException) {} }
            val activity = Robolectric.setupActivity(VideoViewActivity::class.java)
            // OkHttp gives up on each after 10 s.
            waitFor(70) { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.timeout) }
            // Half a second more lets any further attempt show up before connections are counted.
            Thread.sleep(500)
            assertEquals(5, connections.size)
            assertEquals(View.INVISIBLE, activity.view<View>(R.id.progressBar).visibility)
            // Closes the held connections; the server itself is closed by use.
            connections.forEach { it.close() }
        }
    }

    @Test
    fun dragFadesTheCardWhichSpringsBackShortOfTheDistanceAndLeavesPastIt() {
        val activity = openFeed().get()
        val stack = stack(activity)
        val top = card(activity)
        // Stops at 30 px with the finger still down, so the alpha there can be compared with the
        // alpha at 60 px.
        drag(stack, 30f, 0f, release = false)
        val alpha = top.alpha
        touch(stack, MotionEvent.ACTION_MOVE, 60f, 0f)
        assertTrue(top.alpha < alpha && alpha < 1f)
        // Released at 60 px, the card springs back and its alpha returns to 1.
        touch(stack, MotionEvent.ACTION_UP, 60f, 0f)
        assertEquals(1f, top.alpha)
        // 150 px is past the swipe distance, so the top card leaves and Title 2 comes up.
        drag(stack, 150f, 0f)
        waitFor { stack.childCount == 19 }
        assertEquals("Title 2", title(activity))
    }

    @Test
    fun onlyACardSwipedToTheBottomSwitchesToTheList() {
        val activity = openFeed().get()
        // Left and top swipes keep the list hidden; only the bottom swipe below shows it.
        drag(stack(activity), -150f, 0f)
        drag(stack(activity), 0f, -150f)
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.listView).visibility)
        drag(stack(activity), 0f, 150f)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.listView).visibility)
    }

    @Test
    fun swipingTheLastCardAwayLoadsTheFeedAgain() {
        val activity = openFeed().get()
        // Twenty right swipes empty the stack, which brings a second feed request and a full stack
        // again.
        repeat(20) { drag(stack(activity), 150f, 0f) }
        waitFor { feedRequests() == 2 && stack(activity).childCount == 20 }
    }

    @Test
    fun backUndoesTheLastSwipe() {
        val activity = openFeed().get()
        // With no swipe yet, back changes nothing.
        activity.view<View>(R.id.btn_back).performClick()
        assertEquals(listOf(20, "Title 1"), listOf(stack(activity).childCount, title(activity)))
        drag(stack(activity), -150f, 0f)
        waitFor { title(activity) == "Title 2" }
        activity.view<View>(R.id.btn_back).performClick()
        assertEquals("Title 1", title(activity))
    }

    @Test
    fun switchShowsTheListWhoseCardOpensTheStackAtItsVideo() {
        val activity = openFeed().get()
        // Here btn_undo switches from the stack to the list.
        activity.view<View>(R.id.btn_undo).performClick()
        val list = activity.view<RecyclerView>(R.id.listView)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(20, list.adapter!!.itemCount)
        // ic_galery on the switch button marks list mode, and ic_card marks stack mode again
        // below.
        assertEquals(R.drawable.ic_galery, drawableId(activity.view(R.id.btn_switchListStack)))
        waitFor { list.findViewHolderForAdapterPosition(2) != null }
        // A holder rebound to a card with a thumbnail shows the play button again; rebound back before
        // that thumbnail has loaded, it keeps the placeholder.
        val holder = list.findViewHolderForAdapterPosition(0) as ViewHolder
        val adapter = list.adapter as VideoListAdapter
        // Dropping item 3's thumbnail from Picasso's cache makes the next load asynchronous
        // instead of an immediate memory hit.
        Picasso.get().invalidate(adapter.items[2].videoObject?.thumbnail)
        adapter.onBindViewHolder(holder, 2)
        assertEquals(View.VISIBLE, holder.playButtonImg.visibility)
        // The holder is rebound to item 1 while item 3's thumbnail is still loading.
        adapter.onBindViewHolder(holder, 0)
        // 25 rounds of 20 ms give that load half a second to arrive.
        repeat(25) { Thread.sleep(20); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }
        assertEquals(R.mipmap.image_missing, drawableId(holder.thumbnailImg))
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(View.INVISIBLE, list.visibility)
        assertEquals(R.drawable.ic_card, drawableId(activity.view(R.id.btn_switchListStack)))
        waitFor { title(activity) == "Title 3" }
    }

    @Test
    fun reloadClearsTheStackAndLoadsTheFeedOnce() {
        val activity = openFeed().get()
        activity.view<View>(R.id.btn_reloadStack).performClick()
        // The click empties the stack at once, before the new feed arrives.
        assertEquals(0, stack(activity).childCount)
        waitFor { stack(activity).childCount == 20 }
        assertEquals(2, feedRequests())
    }

    @Test
    fun comingBackReloadsUnlessAFooterPageWasOpened() {
        val controller = openFeed()
        val activity = controller.get()
        val cc = Utils.getLocationString()
        // Each footer link opens its page in a browser with the country code, and returning from
        // that page keeps the stack.
        for ((id, page) in listOf(R.id.legalNotice to "impressum", R.id.dataProtection to "datenschutz")) {
            activity.view<View>(id).performClick()
            val browser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https://portal.example/benet/fs/$cc/top_navigation/$page.jsp?appview=true", browser.dataString)
            // Acts out leaving for the browser and coming back.
            controller.pause().stop().restart().resume()
            assertEquals(20, stack(activity).childCount)
        }
        controller.pause().stop().restart().resume()
        assertEquals(0, stack(activity).childCount)
        waitFor { stack(activity).childCount == 20 }
        // Only this last return asked for the feed, on top of the request made by openFeed.
        assertEquals(2, feedRequests())
    }

    @Test
    fun lotteryPanelStaysHiddenOutsideItsWindow() {
        val activity = Robolectric.setupActivity(VideoViewActivity::class.java)
        assertEquals(View.GONE, activity.view<View>(R.id.lotterieMain).visibility)
    }

    @Test
    fun startFollowsTheCountryTopicOnceAndReplacesAnOldOne() {
        val topic = "clips-videos-" + Utils.getLocationString()
        val firebase = FirebaseMessaging.getInstance()
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("activities.VideoViewActivity", Context.MODE_PRIVATE)
        // idleMainLooper runs the work the activity posted during setup before the checks.
        val start = {
            Robolectric.setupActivity(VideoViewActivity::class.java)
            ShadowLooper.idleMainLooper()
        }
        // The FirebaseMessaging instance lives for the whole run, so the topic is removed first in
        // case an earlier test left it followed.
        firebase.unsubscribeFromTopic(topic)
        start()
        assertTrue(topic in firebase.topics)
        assertEquals(topic, preferences.getString("FIRENAS", null))

        // The topic is dropped behind the activity's back while FIRENAS still names it, so the
        // next start does not subscribe again.
        firebase.unsubscribeFromTopic(topic)
        start()
        assertFalse(topic in firebase.topics)

        // An old country's topic, both followed and stored, is swapped for the current one.
        firebase.subscribeToTopic("clips-videos-xx")
        preferences.edit().putString("FIRENAS", "clips-videos-xx").commit()
        start()
        assertEquals(setOf(topic), firebase.topics)
        assertEquals(topic, preferences.getString("FIRENAS", null))
    }
}
