/*
 * Stateless helpers that read device-wide settings: the default locale, the system display density
 * and a WindowManager's default display.
 */
package de.garbenor.benetclips

import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager

import java.util.Locale

object Utils {

    /**
     * The device locale's country as a lowercase code, for example "de". It is a path segment of
     * the portal's URLs and part of the push topic.
     */
    fun getLocationString(): String {
        // Locale.ROOT stops a Turkish default locale from lowercasing "IT" to a dotless i.
        return Locale.getDefault().country.lowercase(Locale.ROOT)
    }

    /**
     * Converts dp to px with the system display density.
     */
    fun dpToPx(dp: Int): Int {
        // The result is truncated, not rounded: 3 dp at density 2.625 is 7.875, which gives 7 px.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun getDisplaySize(windowManager: WindowManager): Point {
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        return point
    }
}
