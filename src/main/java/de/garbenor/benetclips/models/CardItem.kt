/*
 * Holds one card entry that Gson reads from JSON, with every field nullable; the video, url and
 * videoid fields can be reassigned after parsing.
 */
package de.garbenor.benetclips.models

import com.google.gson.annotations.SerializedName

data class CardItem(
    @SerializedName("title") val title: String?,
    @SerializedName("location") val location: String?,
    @SerializedName("teasertext") val teaserText: String?,
    @SerializedName("date") val date: Long?,
    @SerializedName("video") var videoObject: VideoData?,
    @SerializedName("url") var url: String?,
    @SerializedName("videoid") var videoid: String?
)
