/*
 * Base class of the Robolectric tests. Before each test it starts a Portal and makes sure Picasso
 * will be built anew, and after the test it closes the Portal. The helpers act as a user would:
 * login types credentials into LoginActivity, and openFeed hands the intent that login starts to
 * VideoViewActivity. Other helpers read the card stack back. Answers from background threads
 * arrive through the paused main looper, so every wait goes through waitFor, which keeps that
 * looper moving.
 */
package de.garbenor.benetclips

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.mindorks.placeholderview.SwipeDirectionalView
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider

import de.garbenor.benetclips.activities.LoginActivity
import de.garbenor.benetclips.activities.VideoViewActivity

import java.io.File
import java.time.Duration

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import portal.Portal

/** Runs the portal stand-in with one user and 21 news items: 1 without a thumbnail, 2 with one that fails to load, 4 with an article page that is not JSON. */
@RunWith(RobolectricTestRunner::class)
abstract class PortalTest {

    /**
     * It is lateinit because it exists only once startPortal has run, and a test may close it and
     * assign a new one, which stopPortal then closes.
     */
    lateinit var portal: Portal

    @Before
    fun startPortal() {
        portal = Portal(mapOf("anna" to "secret"), (1..21).map { item(it) })
        // Registers Picasso's content provider, which gives Picasso.get() the context it builds
        // its instance from.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Robolectric ends the loopers of each test, the one of Picasso's dispatcher too: start a new Picasso.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopPortal() = portal.close()

    /**
     * The format URLs contain n, so a test can tell items apart by the stream they open.
     */
    private fun item(n: Int) = mapOf(
        "title" to "Title $n", "location" to "Berlin", "teasertext" to "Teaser $n",
        // noon UTC of 14.07.2017
        "date" to 1500033600L,
        "video" to mapOf(
            "thumbnail" to when (n) { 1 -> null; 2 -> "file:///missing.png"; else -> "file://" + File("src/main/res/drawable/ic_card.png").absolutePath },
            "formats" to mapOf("http_flv_fh" to "https://portal.example/$n-fh.mp4", "http_flv_hd" to "https://portal.example/$n-hd.mp4")),
        "url" to "https://portal.example/benet/fs/de/news/news_detail_$n.jsp",
        "videoid" to "v$n",
        // the portal answers the article of 4 with a page that is not JSON
        "appview" to if (n == 4) "<html></html>" else null)

    /** Idles the main looper until the condition holds, for at most the given seconds. */
    fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // check throws IllegalStateException "timed out" once the deadline passes and the
            // condition is still false.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeps 10 ms so background threads can progress, then advances the paused main
            // looper by 20 ms so that posted and delayed work, animations included, can run.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Types the user name and password into LoginActivity and taps btn_login. */
    fun login(userName: String = "anna", password: String = "secret"): LoginActivity {
        val activity = Robolectric.setupActivity(LoginActivity::class.java)
        activity.findViewById<EditText>(R.id.txt_userName).setText(userName)
        activity.findViewById<EditText>(R.id.txt_userPassword).setText(password)
        // The click only starts the login, and its result arrives later, so callers wait for it.
        activity.findViewById<Button>(R.id.btn_login).performClick()
        return activity
    }

    /** Logs in, then opens the video screen with the intent that login starts, or the given one, once its feed has loaded. */
    fun openFeed(intent: Intent? = null): ActivityController<VideoViewActivity> {
        val activity = login()
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in started for
        // the build below.
        waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
        // A given intent, such as a notification's content intent, replaces the one that login
        // started.
        val controller = Robolectric.buildActivity(VideoViewActivity::class.java, intent ?: started).setup()
        // The progress bar turning INVISIBLE marks that the feed has loaded.
        waitFor { controller.get().findViewById<View>(R.id.progressBar).visibility == View.INVISIBLE }
        return controller
    }

    fun stack(activity: VideoViewActivity): SwipeDirectionalView = activity.findViewById(R.id.swipeView)

    /** The card at this level of the stack, 0 being the top. */
    fun card(activity: VideoViewActivity, level: Int = 0) = stack(activity).let { it.getChildAt(it.childCount - 1 - level) }

    fun title(activity: VideoViewActivity, level: Int = 0) = card(activity, level).findViewById<TextView>(R.id.titleTxt).text.toString()

    /**
     * Feed loads are the requests whose path ends in /app/wibbitz.
     */
    fun feedRequests() = portal.requests.count { it.endsWith("/app/wibbitz") }
}
