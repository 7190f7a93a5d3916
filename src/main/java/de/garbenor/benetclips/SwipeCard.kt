/*
 * Shows one news item as a card in a swipeable stack and handles its gestures and clicks. When the
 * card is resolved, the item's thumbnail, texts and page indicator are bound to the injected
 * views. While the card is dragged it fades, and a cancelled swipe restores it. Tapping the
 * thumbnail hands a video URL to an external player. Read-more asks a server, through OkHttp, for
 * the article path and then opens it. Share writes the shown thumbnail to a file and offers it
 * with the title and URL. Every path that leaves the app calls onLinkOpened first.
 */
package de.garbenor.benetclips

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat.startActivity
import androidx.core.content.FileProvider

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.mindorks.placeholderview.SwipeDirection
import com.mindorks.placeholderview.annotations.Click
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.View
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState
import com.mindorks.placeholderview.annotations.swipe.SwipeInDirectional
import com.mindorks.placeholderview.annotations.swipe.SwipeOutDirectional
import com.mindorks.placeholderview.annotations.swipe.SwipeTouch
import com.mindorks.placeholderview.annotations.swipe.SwipeView
import com.mindorks.placeholderview.annotations.swipe.SwipingDirection
import com.rd.PageIndicatorView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import de.garbenor.benetclips.activities.VideoViewActivity
import de.garbenor.benetclips.models.CardItem

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.pow
import kotlin.math.sqrt

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

@Layout(R.layout.stack_card_view)
class SwipeCard(private val videoActivity: VideoViewActivity, private val position: Int, private val cardAmount: Int, private val cardItem: CardItem, private val cardViewHolderSize: Point, private val onLinkOpened: () ->Unit) {

    @View(R.id.onClickVideoImage)
    lateinit var thumbnailImg: ImageView
    @View(R.id.txt_location_date)
    lateinit var locationDateTxt: TextView
    @View(R.id.titleTxt)
    lateinit var titleTxt: TextView
    @View(R.id.txt_teaserText)
    lateinit var teaserTxt: TextView
    @View(R.id.pageIndicatorView)
    lateinit var pageIndicatorView: PageIndicatorView
    @View(R.id.playButtonImg)
    lateinit var playButtonImg: ImageView

    @SwipeView
    lateinit var swipeView: android.view.View

    @Resolve
    fun onResolved() {

        try{

            // One typeface, loaded once per bind, is applied to the location/date, title and
            // teaser texts.
            val typeface = Typeface.createFromAsset(videoActivity.assets, "NettoOffcPro.ttf")

            // The play button stays visible only while a thumbnail URL exists and Picasso loads
            // it; the missing-thumbnail branch and onError both swap in the placeholder and hide
            // it.
            if(cardItem.videoObject?.thumbnail != null){

                val url = cardItem.videoObject?.thumbnail

                Picasso.get()
                    .load(url)
                    .placeholder(R.mipmap.image_missing)
                    .into(this.thumbnailImg, object : Callback {
                        override fun onSuccess() {
                            Log.d("Picasso success", "Picasso upload successful")
                        }

                        override fun onError(e: Exception?) {
                            Log.e("Picasso image error:", e?.printStackTrace().toString())
                            thumbnailImg.setImageResource(R.mipmap.image_missing)
                            playButtonImg.visibility = android.view.View.GONE
                        }
                    })
            }
            else{
                thumbnailImg.setImageResource(R.mipmap.image_missing)
                playButtonImg.visibility = android.view.View.GONE
            }

            // set text location and date
            locationDateTxt.text = cardItem.location + ", " + (cardItem.date?.let { getDate(it, "dd.MM.yyyy") } ?: "")
            locationDateTxt.typeface = typeface

            // set text title
            titleTxt.text = cardItem.title
            titleTxt.typeface = typeface

            // set text teaser
            teaserTxt.text = cardItem.teaserText

            // once laid out, cut the teaser to the lines that fit and end it with an ellipsis
            teaserTxt.post{

                // This runs after layout, so the measured height is real; for example, a height of
                // 200 with lineHeight 40 and 7 lines needs 280, so maxLines becomes 200 / 40 = 5.
                if(teaserTxt.measuredHeight < teaserTxt.lineCount*teaserTxt.lineHeight) {
                    teaserTxt.maxLines = teaserTxt.measuredHeight / teaserTxt.lineHeight
                    teaserTxt.ellipsize = TextUtils.TruncateAt.END
                }
            }
            teaserTxt.typeface = typeface

            val displayMetrics = DisplayMetrics()

            (videoActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)

            // Screens at most 1280 pixels tall get smaller indicator dots (radius 3, padding 4);
            // taller screens keep the default dot size and reset the card to full opacity.
            if(displayMetrics.heightPixels <= 1280){
                pageIndicatorView.count = cardAmount // specify total count of indicators
                pageIndicatorView.selection = position // specify position that would be highlighted
                pageIndicatorView.radius = 3
                pageIndicatorView.padding = 4
            }
            else{
                pageIndicatorView.count = cardAmount // specify total count of indicators
                pageIndicatorView.selection = position // specify position that would be highlighted
                swipeView.setAlpha(1f)
            }
        }
        catch (e: NullPointerException){
            // Any NullPointerException while binding is printed and the remaining views stay as
            // they were.
            e.printStackTrace()
        }
    }

    @SwipeOutDirectional
    fun onSwipeOutDirectional(direction: SwipeDirection) {
        Log.d("DEBUG", "SwipeOutDirectional " + direction.name)
        Log.d("DEBUG", "position " + position)
    }

    @SwipeCancelState
    fun onSwipeCancelState() {
        Log.d("DEBUG", "onSwipeCancelState")
        Log.d("DEBUG", "position " + position)
        // Restores the opacity that onSwipeTouch lowered during the cancelled drag.
        swipeView.setAlpha(1f)
    }

    @SwipeInDirectional
    fun onSwipeInDirectional(direction: SwipeDirection) {
        Log.d("DEBUG", "SwipeInDirectional " + direction.name)
        Log.d("DEBUG", "position " + position)

        // Only a swipe in from the bottom switches the activity to its other view; other
        // directions are just logged.
        if (direction === SwipeDirection.BOTTOM){
            videoActivity.switchListStackView()
        }
    }

    @SwipingDirection
    fun onSwipingDirection(direction: SwipeDirection) {
        Log.d("DEBUG","SwipingDirection " + direction.name)
        Log.d("DEBUG", "position " + position)
    }

    // fade the card out the further it is dragged, relative to the holder's diagonal
    @SwipeTouch
    fun onSwipeTouch(xStart: Float, yStart : Float, xCurrent: Float, yCurrent: Float) {

        // The fade is the drag distance relative to the holder's diagonal; for a 300 x 400 holder
        // the diagonal is 500, so a 150-pixel drag gives alpha 1 - 150/500 = 0.7, and alpha
        // reaches 0 at a 500-pixel drag.
        val totalLength = sqrt(cardViewHolderSize.x.toDouble().pow(2) + cardViewHolderSize.y.toDouble().pow(2))
        val distance = sqrt((xCurrent.toDouble() - xStart).pow(2) + (yCurrent.toDouble() - yStart).pow(2))
        val alpha = 1 - distance / totalLength

        Log.d("DEBUG", "onSwipeTouch" + "  xStart : " + xStart + " yStart : " + yStart + " xCurrent : " + xCurrent + " yCurrent : " + yCurrent + " distance : " + distance + " TotalLength : " + totalLength + " alpha : " + alpha)

        swipeView.setAlpha(alpha.toFloat())
    }

//    reacting on click on videoImage
    @Click(R.id.onClickVideoImage)
    fun onClickVideoImage() {
        
        // The thumbnail's presence, not the format URL, decides whether a tap opens the video.
        if(cardItem.videoObject?.thumbnail != null){

            val audioManager = videoActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Sets the music stream to volume 0 with no UI flags before leaving the app.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)

            onLinkOpened()

            val intent = Intent(Intent.ACTION_VIEW)

            // Above API 23 the http_flv_hd format is used, otherwise http_flv_fh; both are handed
            // over with the MIME type video/mp4.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent.setDataAndType(Uri.parse(cardItem.videoObject?.formats?.http_flv_hd), "video/mp4")
                // NEW_TASK is added because the activity is started through ContextCompat rather
                // than from within the activity's own task flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(videoActivity, intent, null)
            } else {
                intent.setDataAndType(Uri.parse(cardItem.videoObject?.formats?.http_flv_fh), "video/mp4")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(videoActivity, intent, null)
            }
        }
    }

//    reacting on click on button
    @Click(R.id.btn_readMore)
    fun onClickReadMoreButton() {

        val clickUrl = cardItem.url
        // The lookarounds keep only the text between "news_detail_" and the extension; for
        // ".../news_detail_1234.jsp" the match is "1234", and the dot is unescaped and the "p"
        // optional.
        val pattern = "(?<=news_detail_)(.*)(?=.jsp?)"
        val r = Regex(pattern)
        // This needs a non-null cardItem.url, because the !! throws otherwise.
        var matchResult = r.find(clickUrl!!)?.value

        // The extracted id and the location string from Utils are placed into the app-view path
        // that readMore fetches.
        readMore("https://portal.example/benet/applications/" + Utils.getLocationString() + "/app/appview/benet/" + matchResult)
    }

//    reacting on click on share button
    @Click(R.id.btn_share)
    fun onClickShareButton() {

        val sendArticleTitle = cardItem.title
        val sendArticleUrl = cardItem.url
        // The thumbnail file is written before the intent is built, so the stream URI points at
        // the current card's image.
        val imageUri: Uri = getImageFromItem()

        val shareBody: String = videoActivity.getString(R.string.you_may_interested_in) + "\n\n\n" + sendArticleTitle + "\n\n" + sendArticleUrl

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, sendArticleTitle)
        intent.putExtra(Intent.EXTRA_TEXT, shareBody)
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The read grant lets the receiving app open the FileProvider URI passed as EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, "Share News")
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(videoActivity, chooser, null)
    }

//    get image from swipecard item as Uri for sharing
    private fun getImageFromItem() : Uri {

        // The drawing cache holds whatever the ImageView shows, so after a failed load the
        // placeholder image is what gets shared.
        thumbnailImg.buildDrawingCache()
        val bitmap = thumbnailImg.drawingCache
        val bytes = ByteArrayOutputStream()
        // The fixed file name means each share overwrites the previous picture.
        val pathOfImage:String = videoActivity.filesDir.path + File.separator + "news_picture.jpg"

        // The bitmap is compressed to JPEG at maximum quality into memory before anything touches
        // the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val f = File(pathOfImage)

        try {
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            fo.flush()
            fo.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        catch (e: Exception){
            e.printStackTrace()
        }
        // The authority must match a FileProvider declared as the package name plus ".provider";
        // the URI is returned even if writing failed above.
        return FileProvider.getUriForFile(videoActivity, videoActivity.applicationContext.packageName + ".provider", File(pathOfImage))
    }

//    loading appview and open full news page
    private fun readMore(url: String){

        // Cookies are persisted in SharedPreferences, so the new client built for each call still
        // sends session cookies from earlier requests.
        val cookieJar: PersistentCookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(videoActivity))

        val client: OkHttpClient = OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .build()

        val request: Request = Request.Builder()
            .url(url)
            .build()

        // enqueue runs the request off the main thread, and the callbacks run on an OkHttp worker
        // thread.
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response?) {
                val responseCode = response?.code()
                Log.d("appview request code:", "response code: $responseCode")

                // Only 200 opens the article. Any other code, a null response or a body without a
                // JSON "url" is just logged.
                if (responseCode != null && responseCode == 200) {

                    // The body can be read only once, so it is kept as a string for the JSON
                    // parse.
                    val responseString = response?.body()?.string()
                    val readMoreUrl = try {
                        JSONObject(responseString).getString("url")
                    } catch (e: JSONException) {
                        Log.e("app view request fail", e.toString())
                        // This returns from onResponse itself, so nothing is opened.
                        return
                    }
                    // The JSON "url" is treated as a path and appended to the portal base.
                    val directToUrl = "https://portal.example/benet" + readMoreUrl

                    onLinkOpened()

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(directToUrl)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(videoActivity, intent, null)
                }
                response?.close()
            }

            override fun onFailure(call: Call, e: IOException?) {
                Log.e("app view request fail", e.toString())
            }
        })
    }

//    to convert unix timestamp to a date
    private fun getDate(seconds: Long, dateFormat: String): String { // Create a DateFormatter object for displaying date in specified format.
        // SimpleDateFormat uses the device's default locale and time zone.
        val formatter = SimpleDateFormat(dateFormat)

        // Create a date from the timestamp in seconds.
        val date = Date(seconds * 1000)
        // For example, 86400 seconds becomes 86400000 ms and formats as 02.01.1970 when the device
        // is in UTC.
        return formatter.format(date)
    }

}
