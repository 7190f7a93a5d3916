// Stand-in for com.mindorks.placeholderview's listener: see SwipeDirectionalView.kt.
package com.mindorks.placeholderview.listeners

interface ItemRemovedListener {
    /** A card has left the stack; count cards are left. */
    fun onItemRemoved(count: Int)
}
