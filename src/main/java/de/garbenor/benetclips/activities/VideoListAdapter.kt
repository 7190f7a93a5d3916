/*
 * Binds an ArrayList of CardItem to RecyclerView cards. Each card shows its title, loads the video
 * thumbnail with Picasso when one exists, and forwards taps to
 * VideoViewActivity.displayVideoInStackView with the card's videoid. The play button shows only
 * while a thumbnail exists and loads. A missing or failed image falls back to image_missing.
 */
package de.garbenor.benetclips.activities

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import de.garbenor.benetclips.R
import de.garbenor.benetclips.models.CardItem

/**
 * The list is kept by reference, so later changes to items appear only after the adapter is
 * notified.
 */
class VideoListAdapter(
    val items: ArrayList<CardItem>,
    val videoActivity: VideoViewActivity
) : RecyclerView.Adapter<ViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(videoActivity).inflate(R.layout.list_card_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardItem = items.get(position)
        holder.title?.text = cardItem.title

        if (cardItem.videoObject?.thumbnail != null) {
            // Visibility is set on every bind because a recycled holder may still carry GONE from
            // an earlier card.
            holder.playButtonImg.visibility = View.VISIBLE
            Picasso.get()
                .load(cardItem.videoObject?.thumbnail)
                .placeholder(R.mipmap.image_missing)
                .into(holder.thumbnailImg, object : Callback {
                    override fun onSuccess() {
                        Log.d("Picasso success", "Picasso upload successful")
                    }

                    override fun onError(e: Exception?) {
                        Log.e("Picasso image error:", e?.printStackTrace().toString())
                        holder.thumbnailImg.setImageResource(R.mipmap.image_missing)
                        holder.playButtonImg.visibility = View.GONE
                    }

                })
        } else {
            // A load that this recycled holder started for an earlier card must not land here.
            Picasso.get().cancelRequest(holder.thumbnailImg)
            holder.thumbnailImg.setImageResource(R.mipmap.image_missing)
            holder.playButtonImg.visibility = View.GONE
        }

        // The listener is replaced on each bind so that a recycled card opens its current item,
        // not an earlier one.
        holder.cardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                videoActivity.displayVideoInStackView(cardItem.videoid)
            }

        })

    }
}
