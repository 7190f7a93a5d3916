// Stand-in for com.mindorks.placeholderview's swipe directions: see SwipeDirectionalView.kt.
package com.mindorks.placeholderview

enum class SwipeDirection {
    LEFT, RIGHT, TOP, BOTTOM, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
}
