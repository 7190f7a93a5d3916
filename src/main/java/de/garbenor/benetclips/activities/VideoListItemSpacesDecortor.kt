/*
 * Because all four offsets are set, two neighbouring cards sit 2 × space apart, while the list's
 * outer edges get space once.
 */
package de.garbenor.benetclips.activities

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the list's cards by the given number of pixels on every side.
 */
class VideoListItemSpacesDecortor(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
