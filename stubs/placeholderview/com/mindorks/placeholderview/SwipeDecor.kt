// Stand-in for com.mindorks.placeholderview's card decoration: see SwipeDirectionalView.kt.
package com.mindorks.placeholderview

import android.view.ViewGroup

class SwipeDecor {
    internal var cardWidth = ViewGroup.LayoutParams.MATCH_PARENT
    internal var cardHeight = ViewGroup.LayoutParams.MATCH_PARENT
    /** How much lower, in px, each card lies than the one above it. */
    internal var stackPadding = 0
    internal var scaleAnimated = false
    internal var animTime = 200
    internal var maxChangeAngle = 0f
    /** How much smaller each card is than the one above it. */
    internal var scaleStep = 0f

    fun setViewWidth(width: Int) = apply { cardWidth = width }
    fun setViewHeight(height: Int) = apply { cardHeight = height }
    fun setPaddingTop(padding: Int) = apply { stackPadding = padding }
    fun setAnimateScale(animate: Boolean) = apply { scaleAnimated = animate }
    fun setSwipeAnimTime(time: Int) = apply { animTime = time }
    fun setSwipeMaxChangeAngle(angle: Float) = apply { maxChangeAngle = angle }
    fun setRelativeScale(scale: Float) = apply { scaleStep = scale }
}
