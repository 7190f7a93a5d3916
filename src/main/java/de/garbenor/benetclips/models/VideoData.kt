/*
 * Gson-mapped video entry: a reassignable thumbnail string plus nullable format data.
 */
package de.garbenor.benetclips.models

import com.google.gson.annotations.SerializedName

data class VideoData(@SerializedName("thumbnail") var thumbnail: String?,
                 @SerializedName("formats") val formats: FormatsData?)
