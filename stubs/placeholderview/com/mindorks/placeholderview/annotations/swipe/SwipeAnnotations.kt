// Stand-in for the swipe annotations of com.mindorks.placeholderview, which is not served here: see
// SwipeDirectionalView.kt, which reads them.
package com.mindorks.placeholderview.annotations.swipe

/** The field gets the card's root view. */
@Target(AnnotationTarget.FIELD)
annotation class SwipeView

/** Called on every move of a drag with (xStart, yStart, xCurrent, yCurrent). */
annotation class SwipeTouch

/** Called while a drag is past a threshold, with its direction. */
annotation class SwipingDirection

/** Called when the card leaves towards the right or the bottom, with the direction. */
annotation class SwipeInDirectional

/** Called when the card leaves in any other direction, with the direction. */
annotation class SwipeOutDirectional

/** Called when a drag is released short of the swipe distance. */
annotation class SwipeCancelState
