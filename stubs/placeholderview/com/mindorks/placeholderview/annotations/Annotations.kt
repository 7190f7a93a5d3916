// Stand-in for the annotations of com.mindorks.placeholderview, which is not served here: see
// SwipeDirectionalView.kt, which reads them.
package com.mindorks.placeholderview.annotations

/** The layout a resolver class is inflated from. */
annotation class Layout(val value: Int)

/** The field gets the view with this id. */
@Target(AnnotationTarget.FIELD)
annotation class View(val value: Int)

/** Called once the card's views are bound. */
annotation class Resolve

/** Called when the view with this id is clicked. */
annotation class Click(val value: Int)
