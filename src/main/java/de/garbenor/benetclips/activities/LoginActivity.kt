/*
 * Shows a login form, checks that a network is connected, then posts the entered credentials as a
 * form to a login endpoint whose path includes the value from Utils.getLocationString. OkHttp runs
 * the request off the main thread, and its callbacks switch back with runOnUiThread to show toasts
 * or the shake animation. A status of 200 starts VideoViewActivity. Cookies set by the server are
 * kept in a PersistentCookieJar stored in shared preferences. Gaining focus clears a field's hint,
 * and Back sends the user to the home screen.
 */
package de.garbenor.benetclips.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import de.garbenor.benetclips.R
import de.garbenor.benetclips.Utils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * The activity is its own OnFocusChangeListener, so both text fields share the one onFocusChange.
 */
class LoginActivity : AppCompatActivity(), View.OnFocusChangeListener {
    private var mLoginButton: Button? = null
    var mUserName: EditText? = null
    var mPassword: EditText? = null
    /**
     * These are snapshots of the field text taken at click time, and doLogin receives them as
     * parameters.
     */
    private var userName: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        mUserName = findViewById(R.id.txt_userName)
        mPassword = findViewById(R.id.txt_userPassword)
        mUserName?.setOnFocusChangeListener(this)
        mPassword?.setOnFocusChangeListener(this)

        mLoginButton = findViewById(R.id.btn_login)
        mLoginButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If the view were null, the safe call yields null and toString() turns it into
                // the text "null" rather than failing.
                userName = mUserName?.text.toString()
                password = mPassword?.text.toString()

                // No request is built while offline; the user only gets the connection toast.
                if (isNetworkAvailable()) {
                    doLogin(userName, password)
                } else {
                    Toast.makeText(
                        this@LoginActivity,
                        getString(R.string.internet_connection),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })

    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // getActiveNetworkInfo gives null when there is no default network, so both null and a
        // not-connected network make this false.
        val activeNetworkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
    }

    private fun doLogin(username: String, password: String) {
        // The jar is built anew on each attempt, but its persistor on applicationContext loads
        // cookies stored earlier and saves the ones the login response sets.
        val cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(applicationContext))

        val client: OkHttpClient = OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .build()

        // The URL-encoded body has the fields login, password and rememberMe, and rememberMe is
        // always "on".
        val formBody = FormBody.Builder()
            .add("login", username)
            .add("password", password)
            .add("rememberMe", "on")
            .build()

        val countryCode =  Utils.getLocationString()

        // The location string is concatenated unescaped between applications/ and /app/login.
        val request: Request = Request.Builder()
            .url("https://portal.example/portal/applications/" + countryCode + "/app/login")
            .post(formBody)
            .build()

        // enqueue returns at once, and both callbacks run on an OkHttp background thread, so
        // anything touching views must go through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("Error login", e.toString())
                // Timeouts get their own message; every other IOException is reported as the
                // server being unavailable.
                if (e is SocketTimeoutException) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(
                                applicationContext, getString(R.string.timeout), Toast.LENGTH_LONG
                            ).show()
                        }

                    })

                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(
                                applicationContext, getString(R.string.server_availability), Toast.LENGTH_LONG
                            ).show()
                        }

                    })

                }
            }

            override fun onResponse(call: Call, response: Response?) {
                // Any code other than exactly 200, such as 401 or 500, counts as a failed login. A
                // null response also compares unequal to 200 and lands here.
                if (response?.code() != 200) {
                    // Views are animated on the UI thread only.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            val myAnim: Animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                            mUserName?.startAnimation(myAnim)
                            mPassword?.startAnimation(myAnim)
                        }

                    })
                } else {
                    // Success is judged by the status code alone; the response body is never read.
                    val intent = Intent(applicationContext, VideoViewActivity::class.java)
                    startActivity(intent)
                }
                // The response is closed on both branches to release it. The safe call covers the
                // nullable parameter.
                response?.close()
            }
        })
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Focus changes from any view other than the two text fields are ignored.
        when (v.id) {
            R.id.txt_userName ->
                if (hasFocus) {
                    val userNameView = findViewById<EditText>(R.id.txt_userName)
                    userNameView.hint = ""
                }
            R.id.txt_userPassword ->
                if (hasFocus) {
                    val userPwdView = findViewById<EditText>(R.id.txt_userPassword)
                    userPwdView.hint = ""
                }
        }
    }

    // Back goes to the home screen instead of leaving the login screen
    override fun onBackPressed() {
        // The home screen starts as a new task, which leaves this activity in the background
        // instead of finishing it.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
