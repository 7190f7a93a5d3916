/*
 * Shows a feed of video cards loaded as JSON over HTTP, either as a swipeable card stack or as a
 * two-column grid, with a sliding promotion panel and links that open legal pages in an external
 * viewer. onCreate wires the views and, when a network is present, sets up the stack, starts
 * loadData and animates the header. loadData fills itemsList off the main thread, then hands back
 * to syncUi on the UI thread, which renders whichever view isListVisible selects. The shouldReload
 * flag is shared between click handlers and onCreate/onRestart: actions that leave for another
 * screen set it false so the next check skips one reload, and each check resets it to true. A push
 * topic built from the location string is stored in preferences so it is subscribed once and
 * swapped when the location changes.
 */
package de.garbenor.benetclips.activities

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.mindorks.placeholderview.SwipeDecor
import com.mindorks.placeholderview.SwipeDirectionalView
import com.mindorks.placeholderview.listeners.ItemRemovedListener

import de.garbenor.benetclips.R
import de.garbenor.benetclips.SwipeCard
import de.garbenor.benetclips.Utils
import de.garbenor.benetclips.models.CardItem
import de.garbenor.benetclips.services.MyFireBaseMessagingService

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * Acts as its own click listener for the header buttons and as the stack's removal listener, so
 * onClick and onItemRemoved are the entry points for user actions after onCreate.
 */
class VideoViewActivity : AppCompatActivity(), View.OnClickListener, ItemRemovedListener {

    private var mUndoButton: ImageView? = null
    private var mBackButton: ImageView? = null
    private var mList: RecyclerView? = null
    private var mBenetLogo: ImageView? = null
    private var mNewsLabel: TextView? = null
    private var mLegalNoticeButton: TextView? = null
    private var mDataProtectionButton: TextView? = null
    private var mReloadStackButton: Button? = null
    internal var mProgressBar: ProgressBar? = null
    internal var mLotterieView: LinearLayout? = null
    /**
     * Selects which view syncUi shows: true for the grid, false for the card stack. It starts
     * false, so the stack appears first.
     */
    private var isListVisible = false
    /**
     * Tracks whether the promotion panel is slid open. Each tap on the open button flips it and
     * picks the animation direction.
     */
    var lotterieIsVisible = false

    /**
     * Video id delivered in the launching intent by the messaging service. It is null when the
     * activity opens normally, and then the stack starts at its first card.
     */
    private var notificationVideoId: String? = null

    /**
     * Preference key holding the name of the topic currently subscribed.
     * updateFirebaseSubscription compares the current name against it.
     */
    val SHARED_PREFS_KEY = "FIRENAS"


    // Logic
    private val countryCode = Utils.getLocationString()
    private val baseUrl: String = "https://portal.example"
    /**
     * All URLs are built from a location code read once when the instance is constructed. The
     * topic name in updateFirebaseSubscription reads the location again on each call.
     */
    private val dataUrl: String = "$baseUrl/benet/applications/$countryCode/app/wibbitz"
    private val legalNoticeUrl: String = "$baseUrl/benet/fs/$countryCode/top_navigation/impressum.jsp?appview=true"
    private val dataProtectionUrl: String = "$baseUrl/benet/fs/$countryCode/top_navigation/datenschutz.jsp?appview=true"
    private val lotterieUrl: String = "$baseUrl/benet/fs/$countryCode/news/benet_gewinnspiele/standardseite_161.jsp"
    /**
     * Counts timeout retries of the current load. Every loadData call resets it, and the failure
     * callback reads and increments it.
     */
    private var connectionRetries = 0
    var shouldReload = true

    // Data
    val itemsList = ArrayList<CardItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)

        // The extra is read only here. onRestart reloads without it, so the jump to a notified
        // video happens only on creation.
        notificationVideoId = intent?.extras?.getString(MyFireBaseMessagingService.INTENT_EXTRA_VIDEO_ID)

        mUndoButton = findViewById(R.id.btn_undo)
        mUndoButton?.setOnClickListener(this)

        mBackButton = findViewById(R.id.btn_back)
        mBackButton?.setOnClickListener(this)

        mLegalNoticeButton = findViewById(R.id.legalNotice)
        mLegalNoticeButton?.setOnClickListener(this)

        mDataProtectionButton = findViewById(R.id.dataProtection)
        mDataProtectionButton?.setOnClickListener(this)

        mList = findViewById(R.id.listView)
        // Two columns, with the spacing dimension added around grid cells by the decoration.
        mList?.layoutManager = GridLayoutManager(this, 2)
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacing)
        mList?.addItemDecoration(VideoListItemSpacesDecortor(spacingInPixels))

        mProgressBar = findViewById(R.id.progressBar)

        mReloadStackButton = findViewById(R.id.btn_reloadStack)
        mReloadStackButton?.setOnClickListener(this)

        mBenetLogo = findViewById(R.id.video_view_logo)
        mNewsLabel = findViewById(R.id.newsLabel)

        // One asset font is shared by the header label and the promotion panel texts.
        val font = Typeface.createFromAsset(applicationContext.assets, "NettoOffcPro.ttf")

        mNewsLabel?.typeface = font

        // Request for data
        if (isNetworkAvailable()) {
            if (shouldReload) {
                // The stack must be configured before loadData's response fills it through syncUi.
                startSwipeBuilder()
                loadData(dataUrl, notificationVideoId)
                animateIcons()
            }
            shouldReload = true
        } else {
            Toast.makeText(this, getString(R.string.internet_connection), Toast.LENGTH_LONG).show()
            // With no network nothing is requested, so the spinner is hidden at once and the stack
            // stays empty.
            mProgressBar?.visibility = View.INVISIBLE
        }

        val swipeView = findViewById<SwipeDirectionalView>(R.id.swipeView)
        // Removal events drive onItemRemoved, which fetches a new batch when the stack reports 0
        // or 20.
        swipeView.addItemRemoveListener(this)

        mLotterieView = findViewById(R.id.lotterieMain)

        // The panel is shown only inside a fixed period and until its button has been pressed
        // once. Otherwise it is removed from the layout.
        if (isLotterieRunning()) {
            val lotterieHead = findViewById<TextView>(R.id.lotterieHead)
            lotterieHead.typeface = font

            val lotterieText = findViewById<TextView>(R.id.lotterieText)
            lotterieText.typeface = font

            val lotterieBut = findViewById<Button>(R.id.lotterieBut)
            lotterieBut.typeface = font

            lotterieBut.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The flag written here makes isLotterieRunning return false from then on, so
                    // the panel stays hidden on later launches. commit writes synchronously before
                    // the page opens.
                    val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
                    with(sharedPref.edit()) {
                        putBoolean(getString(R.string.didopenlotteriekey), true)
                        commit()
                    }
                    mLotterieView?.visibility = View.GONE
                    // Opening the page leaves the activity. Clearing shouldReload keeps the
                    // current stack when the user comes back.
                    shouldReload = false
                    openUrl(lotterieUrl)
                }
            })

            val openLotterie = findViewById<ImageButton>(R.id.openLotterie)
            openLotterie.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {


                    // The panel slides by its left padding: -185 dp hides it to the left and 0
                    // shows it fully. At density 2, getPx(185) is 370, so opening animates the
                    // padding from -370 to 0 and closing from 0 to -370.
                    var animator = ValueAnimator.ofInt(-getPx(185), 0)

                    if (lotterieIsVisible) {
                        animator = ValueAnimator.ofInt(0, -getPx(185))
                        lotterieIsVisible = false
                    } else {
                        lotterieIsVisible = true
                    }


                    animator.addUpdateListener { valueAnimator ->
                        mLotterieView?.setPadding(valueAnimator.animatedValue as Int, 0, 0, 0)
                    }
                    animator.duration = 1000
                    animator.start()
                }
            })
        } else {
            mLotterieView?.visibility = View.GONE
        }

        // Runs on every creation. The stored topic makes repeat calls do nothing while the
        // location is unchanged.
        updateFirebaseSubscription()
        // On first creation itemsList is still empty here, so this renders an empty view. The
        // loaded cards appear when loadData's callback calls syncUi again.
        syncUi(notificationVideoId)
    }


    /**
     * Forces the card stack and positions it on the card whose videoid matches, through syncUi and
     * populateStackView.
     */
    public fun displayVideoInStackView(videoId: String?) {
        isListVisible = false
        syncUi(videoId)
    }

    /**
     * Three cases: with nothing stored it subscribes, with the same name it only logs, and with a
     * different name it unsubscribes the old topic before subscribing the new one.
     */
    private fun updateFirebaseSubscription() {
        val newTopic = "clips-videos-${Utils.getLocationString()}"
        val sharedPref = getPreferences(Context.MODE_PRIVATE)
        val currentTopic = sharedPref.getString(SHARED_PREFS_KEY, null)

        if (currentTopic == null) {
            subscribeTopic(newTopic, sharedPref)
        } else if (currentTopic == newTopic) {
            Log.d("VideoViewActivity", "Topic already subscribted")
        } else {
            changeTopic(currentTopic, newTopic, sharedPref)
        }
    }

    /**
     * The topic is stored only after the subscription succeeds. A failed attempt leaves the
     * preference as it was, so the next creation tries again.
     */
    fun subscribeTopic(topicToSubscribe: String, sharedPref: SharedPreferences) {
        FirebaseMessaging.getInstance().subscribeToTopic(topicToSubscribe).addOnCompleteListener { task ->
            var msg = "Topic subscribed successfully [$topicToSubscribe]"
            if (!task.isSuccessful) {
                msg = "subscribing Topic failed [$topicToSubscribe]"
            } else {
                sharedPref.edit().putString(SHARED_PREFS_KEY, topicToSubscribe).commit()
            }
            Log.d("VideoViewActivity",msg)
        }
    }

    /**
     * The stored name is cleared only after the unsubscribe succeeds, and the new subscription
     * starts inside that callback, so the two calls run in order. If unsubscribing fails, the old
     * name stays stored and the next creation attempts the switch again.
     */
    fun changeTopic(oldTopic: String, newTopic: String, sharedPref: SharedPreferences) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic).addOnCompleteListener { task ->
            var msg = "Topic unsubscribing successfull [$oldTopic]"
            if (!task.isSuccessful) {
                msg = "unsubscribing Topic failed [$oldTopic]"
            } else {
                sharedPref.edit().putString(SHARED_PREFS_KEY, null).commit()
                subscribeTopic(newTopic, sharedPref)
            }
            Log.d("VideoViewActivity", msg)
        }
    }


    /**
     * Converts dp to pixels with the system display density and truncates the fraction. For
     * example, 3 dp at density 1.5 is 4.5, which gives 4.
     */
    fun getPx(dp: Int): Int {
        val r = Resources.getSystem()
        return (dp.toFloat() * r.displayMetrics.density).toInt()
    }

    /**
     * Plays each header entrance animation once per load. The label is made visible right before
     * its animation starts.
     */
    private fun animateIcons() {
        // Animate Benet Logo
        val animationLogo = AnimationUtils.loadAnimation(applicationContext, R.anim.lefttoright)
        mBenetLogo?.startAnimation(animationLogo)
        // Animate News Label
        val animationLabel = AnimationUtils.loadAnimation(applicationContext, R.anim.bottomtotop)
        mNewsLabel?.visibility = View.VISIBLE
        mNewsLabel?.startAnimation(animationLabel)
    }

    /**
     * Starts an asynchronous GET and returns at once. The optional id is passed on to syncUi when
     * the response arrives, so the stack can jump to that card.
     */
    private fun loadData(dataUrl: String, videoIdToDisplay: String? = null) {
        mProgressBar?.visibility = View.VISIBLE
        connectionRetries = 0


        // Cookies persist across launches in shared preferences. A new jar and client are built
        // for each load, each with 10 s connect, read and write timeouts.
        val cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(applicationContext))
        val client = OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()

        val request = Request.Builder()
                .url(dataUrl)
                .build()

        client.newCall(request).enqueue(object : Callback {


            // Runs on OkHttp's background thread, so every UI change below goes through
            // runOnUiThread.
            override fun onFailure(call: Call?, e: IOException?) {

                if (e is SocketTimeoutException) {
                    // Only socket timeouts are retried, four times. The fifth timeout shows the toast
                    // and ends the load.
                    if (connectionRetries > 3) {
                        runOnUiThread {
                            Toast.makeText(applicationContext, getString(R.string.timeout), Toast.LENGTH_LONG).show()
                            mProgressBar?.visibility = View.INVISIBLE
                        }
                    } else {
                        // A retry clones the original request and reuses this same callback
                        // object, so connectionRetries keeps counting across attempts. Values 0 to
                        // 3 retry, and the check fails once the count reaches 4.
                        connectionRetries++
                        val newCall = call?.clone()
                        newCall?.enqueue(this)
                    }
                } else {
                    // Any other I/O error is reported as the server being unreachable and is not
                    // retried.
                    runOnUiThread {
                        Toast.makeText(applicationContext, getString(R.string.server_availability), Toast.LENGTH_LONG).show()
                        mProgressBar?.visibility = View.INVISIBLE
                    }
                }
                Log.e("download fail: ", e?.printStackTrace().toString())
            }

            // Other status codes are closed without parsing and without touching the UI.
            override fun onResponse(call: Call?, response: Response?) {
                try {
                    if (response?.code() == 200) {
                        // Parsing runs on the callback thread before the UI hop, so syncUi sees
                        // the finished list.
                        parseResult(response?.body()?.string())
                        runOnUiThread {
                            syncUi(videoIdToDisplay)
                            mProgressBar?.visibility = View.INVISIBLE
                        }
                    }
                    response?.close()
                } catch (exe: Exception) {
                    Log.e("Data Error:", exe.message)
                    exe.printStackTrace()
                    runOnUiThread { mProgressBar?.visibility = View.INVISIBLE }
                }
            }

            private fun parseResult(result: String?) {
                // Parse the JSON
                val gson = Gson()

                // The payload must have the shape wibbitz.news.item[]; a missing key or a null
                // body throws, which the catch below logs before it hides the progress bar.
                val dataset = JSONObject(result).getJSONObject("wibbitz").getJSONObject("news").getJSONArray("item")
                // Clearing first makes a successful load replace the previous cards instead of
                // appending to them. Only the first 20 array entries become cards. The loop still
                // walks the rest but skips them. The list is written here on the callback thread
                // and read on the UI thread by syncUi and the grid adapter.
                itemsList.clear()
                for (i in 0 until dataset.length()) {
                    if (itemsList.size < 20) {
                        // Create the item from its JSON
                        val video = gson.fromJson(dataset.getString(i), CardItem::class.java)
                        itemsList.add(video)
                    }
                }
            }
        })
    }

    /**
     * Returning to the activity reloads the stack unless the last action left for an external
     * page. shouldReload is then reset, so the following return reloads again.
     */
    override fun onRestart() {
        super.onRestart()
        if (isNetworkAvailable()) {
            // Request for data
            if (shouldReload) {
                val swipeView = findViewById<SwipeDirectionalView>(R.id.swipeView)
                // The old cards are removed before the builder is applied again, so the fresh load
                // does not stack on top of them.
                swipeView.removeAllViews()
                startSwipeBuilder()
                loadData(dataUrl)
                animateIcons()
            }
            shouldReload = true
        } else {
            Toast.makeText(this, getString(R.string.internet_connection), Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Reloads when the count reported by the stack is 0, or when it is 20, the cap used in
     * parseResult. In the second case the stack is emptied first.
     */
    override fun onItemRemoved(count: Int) {
        if (count == 0) {
            loadData(dataUrl)
        } else if (count == 20) {
            val swipeView = findViewById<SwipeDirectionalView>(R.id.swipeView)
            swipeView.removeAllViews()
            loadData(dataUrl)
        }
    }

    /**
     * True only when an active network reports that it is connected. It gates each load but does
     * not show that the server is reachable.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onClick(v: View) {
        // btn_undo switches between the grid and the stack, and btn_back restores the last swiped
        // card.
        when (v.id) {

            R.id.btn_undo -> switchListStackView()
            R.id.btn_back -> findViewById<SwipeDirectionalView>(R.id.swipeView).undoLastSwipe()// back button
            R.id.btn_reloadStack -> {
                findViewById<SwipeDirectionalView>(R.id.swipeView).removeAllViews()
                // The stack is emptied first. syncUi rebuilds it when the response arrives.
                loadData(dataUrl)
            }
            R.id.legalNotice -> {
                // The page opens outside the activity, so the reload on return is skipped.
                shouldReload = false
                openUrl(legalNoticeUrl)
            }
            R.id.dataProtection -> {
                shouldReload = false
                openUrl(dataProtectionUrl)
            }
        }
    }


    /**
     * Re-renders without a target id, so the stack starts at its first card.
     */
    public fun switchListStackView() {
        isListVisible = !isListVisible
        syncUi()
    }

    /**
     * Both views read itemsList: the grid gets a new adapter on each call, and the stack is
     * rebuilt in full. Callers must be on the UI thread, which is why the network callback reaches
     * it through runOnUiThread.
     */
    internal fun syncUi(videoId: String? = null) {
        if (isListVisible) {
            findViewById<ImageView>(R.id.btn_switchListStack).setImageDrawable(getDrawable(R.drawable.ic_galery))
            findViewById<RecyclerView>(R.id.listView).visibility = View.VISIBLE
            findViewById<SwipeDirectionalView>(R.id.swipeView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
            //load data in list view
            mList?.adapter = VideoListAdapter(itemsList, this)
        } else {
            findViewById<ImageView>(R.id.btn_switchListStack).setImageDrawable(getDrawable(R.drawable.ic_card))
            findViewById<RecyclerView>(R.id.listView).visibility = View.INVISIBLE
            findViewById<SwipeDirectionalView>(R.id.swipeView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
            //load and populate StackView
            populateStackView(videoId)

        }
    }

    private fun populateStackView(videoId: String?) {
        // The card area is the display size with 160 dp, converted by Utils.dpToPx, taken off the
        // height.
        val padding = Utils.dpToPx(160)
        val point = Utils.getDisplaySize(windowManager)

        val swipeViewSize = Point(point.x, point.y - padding)

        val count = itemsList.size
        findViewById<SwipeDirectionalView>(R.id.swipeView).removeAllViews()

        // swipeXtimes counts the cards in front of the one whose videoid matches. For example, a
        // match at index 3 gives 3 swipes. If videoId is set but nothing matches, the stack stays
        // at its first card.
        var swipeXtimes = 0
        var found = false
        itemsList.forEachIndexed { position, item ->
            Log.d("CARD", "position: " + position)
            // Each card gets its index and the total count. The lambda only clears shouldReload,
            // so once SwipeCard invokes it, the next onRestart skips reloading.
            val card = SwipeCard(this@VideoViewActivity, position, count, item, swipeViewSize, {
                shouldReload = false
            })
            findViewById<SwipeDirectionalView>(R.id.swipeView).addView(card)

            if (videoId != null) {
                if (videoId == item.videoid) {
                    found = true
                } else {
                    if (!found) {
                        swipeXtimes++
                    }
                }
            }
        }

        swipeXTimes(if (found) swipeXtimes else 0)
    }

    /**
     * Swipes one card per step, each step posted 10 ms after the previous one ran, and recurses
     * until x reaches 1. For x = 3 this posts three delayed swipes in sequence. The Handler binds
     * to the calling thread's looper, which is the UI thread here.
     */
    private fun swipeXTimes(x: Int) {
        if (x > 0) {
            Handler().postDelayed({
                findViewById<SwipeDirectionalView>(R.id.swipeView).doSwipe(true)
                Thread.sleep(10)
                if (x > 1) {
                    swipeXTimes(x - 1)
                }
            }, 10)

        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW.
     */
    private fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Sends the user to the home screen without calling super, so this press does not finish the
     * activity.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    /**
     * Sizes each card to the display minus the stack's margins and a 20 px top padding. For a
     * 1080x1920 display with 40 px top and bottom margins and 16 px side margins, cards are 1048
     * px wide and 1820 px high. Four cards are drawn at once, undo is enabled, and a swipe
     * animation time of 0 makes swipes instant.
     */
    private fun startSwipeBuilder() {
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)

        val layoutParams = findViewById<SwipeDirectionalView>(R.id.swipeView).layoutParams as ViewGroup.MarginLayoutParams

        findViewById<SwipeDirectionalView>(R.id.swipeView).getBuilder()
                .setDisplayViewCount(4)
                .setIsUndoEnabled(true)
                .setSwipeVerticalThreshold(Utils.dpToPx(50))
                .setSwipeHorizontalThreshold(Utils.dpToPx(50))
                .setHeightSwipeDistFactor(10f)
                .setWidthSwipeDistFactor(5f)
                .setSwipeDecor(SwipeDecor()
                        .setViewHeight(point.y - layoutParams.topMargin - layoutParams.bottomMargin - 20)
                        .setViewWidth(point.x - layoutParams.marginStart - layoutParams.marginEnd)
                        .setPaddingTop(20)
                        .setAnimateScale(true).setSwipeAnimTime(0)
                        .setSwipeMaxChangeAngle(1f)
                        .setRelativeScale(0.001f))
    }


    /**
     * Reads the flag from the activity's private preferences, the same file the panel button
     * writes to. It returns false if the preferences are unavailable.
     */
    private fun isLotterieRunning(): Boolean {
        val sharedPref = getPreferences(Context.MODE_PRIVATE)
        return if (sharedPref != null) {
            val didLotterie = sharedPref.getBoolean(getString(R.string.didopenlotteriekey), false)
            val currentTime = Date()
            // Only inside the fixed lottery period (epoch millis) and if not opened yet
            (currentTime.time > 1540728000000 && currentTime.time < 1544655600000) && !didLotterie
        } else {
            false
        }
    }
}
