/*
 * Holds the views of one card from list_card_view, found by id once when the holder is created, so
 * onBindViewHolder can set them on each reuse without searching again.
 */
package de.garbenor.benetclips.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import de.garbenor.benetclips.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title = view.findViewById<TextView>(R.id.txt_title)
    val thumbnailImg = view.findViewById<ImageView>(R.id.img_thumbnail)
    val playButtonImg = view.findViewById<ImageView>(R.id.img_playButton)
    val cardView = view.findViewById<CardView>(R.id.cardView)

}
