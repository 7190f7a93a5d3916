// Stand-in for the page indicator library (com.rd.PageIndicatorView), which is not served here:
// a row of count dots, the selected one highlighted, with only the members the app calls.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The piv_ layout attributes are never read here, unlike the library, which takes count, radius
 * and padding from XML.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var count = 0
        set(value) { field = value; requestLayout() }
    var selection = 0
        set(value) { field = value; invalidate() }
    /** Dot radius in dp. */
    var radius = 6
        set(value) { field = value; requestLayout() }
    /** Space between two dots in dp. */
    var padding = 8
        set(value) { field = value; requestLayout() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun px(dp: Int) = dp * resources.displayMetrics.density

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = count * 2 * px(radius) + maxOf(count - 1, 0) * px(padding)
        setMeasuredDimension(resolveSize(width.toInt(), widthMeasureSpec), resolveSize((2 * px(radius)).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val r = px(radius)
        for (i in 0 until count) {
            paint.color = if (i == selection) Color.rgb(230, 126, 34) else Color.LTGRAY
            canvas.drawCircle(r + i * (2 * r + px(padding)), r, r, paint)
        }
    }
}
