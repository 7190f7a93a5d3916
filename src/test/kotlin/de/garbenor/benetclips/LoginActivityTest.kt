/*
 * Drives LoginActivity against the Portal that PortalTest starts, which knows one user. A right
 * login sends a login POST and starts VideoViewActivity. A wrong password shakes the fields. No
 * network, a closed portal and a server that never answers each give their own toast. The last
 * tests check the password hint and that back leaves both screens running while it starts the home
 * screen.
 */
package de.garbenor.benetclips

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.EditText



import de.garbenor.benetclips.activities.LoginActivity
import de.garbenor.benetclips.activities.VideoViewActivity

import java.net.InetAddress
import java.net.ServerSocket

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : PortalTest() {

    /**
     * Text of the most recent toast Robolectric recorded, which stays null until a toast shows.
     */
    private fun latestToast() = ShadowToast.getTextOfLatestToast()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun rightUserOpensVideoViewWhoseFeedRequestSendsTheLoginCookie() {
        val controller = openFeed()
        assertEquals(VideoViewActivity::class.java.name, controller.get().intent.component!!.className)
        // requests[0] shows that the login POST, under the device's country segment, is the first
        // request the portal saw.
        assertEquals("POST /portal/applications/${Utils.getLocationString()}/app/login", portal.requests[0])
    }

    @Test
    fun wrongPasswordShakesBothFieldsAndOpensNothing() {
        val activity = login(password = "wrong")
        // Both fields start one shared shake; Robolectric keeps it on the last view it was started on.
        waitFor { activity.mPassword!!.animation != null }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun offlineShowsToastAndSendsNothing() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        login()
        assertEquals(string(R.string.internet_connection), latestToast())
        // Gives a background call 200 ms to reach the portal, so a request sent despite the toast
        // would show up in the count.
        Thread.sleep(200)
        assertEquals(0, portal.requests.size)
    }

    @Test
    fun unreachableServerShowsServerAvailability() {
        // With the portal closed, the login call has nothing to connect to.
        portal.close()
        login()
        waitFor { latestToast() != null }
        assertEquals(string(R.string.server_availability), latestToast())
    }

    @Test
    fun silentServerShowsTimeout() {
        portal.close()
        // Binds loopback port 443 but never accepts, so a connection can wait in the backlog of 1
        // while no answer ever comes, and the call runs into its timeout.
        ServerSocket(443, 1, InetAddress.getByName("127.0.0.1")).use {
            login()
            // a call that an earlier test left behind may toast too
            waitFor { latestToast() == string(R.string.timeout) }
        }
    }

    @Test
    fun focusingAFieldClearsItsHint() {
        val activity = Robolectric.setupActivity(LoginActivity::class.java)
        val password = activity.findViewById<EditText>(R.id.txt_userPassword)
        assertEquals(string(R.string.password), password.hint.toString())
        password.requestFocus()
        assertEquals("", password.hint.toString())
    }

    @Test
    fun backStartsTheHomeScreenOnBothScreens() {
        val login = Robolectric.setupActivity(LoginActivity::class.java)
        val video = Robolectric.setupActivity(VideoViewActivity::class.java)
        for (activity in listOf(login, video)) {
            activity.onBackPressed()
            // Back starts an intent whose only category is home instead of finishing, so neither
            // activity is left finishing.
            assertEquals(setOf(Intent.CATEGORY_HOME), shadowOf(activity).nextStartedActivity.categories)
            assertFalse(activity.isFinishing)
        }
    }
}
