/*
 * Gson-mapped pair of nullable format strings, keyed http_flv_fh and http_flv_hd.
 */
package de.garbenor.benetclips.models

import com.google.gson.annotations.SerializedName

data class FormatsData(@SerializedName("http_flv_fh") val http_flv_fh: String?,
                       @SerializedName("http_flv_hd") val http_flv_hd: String?)
