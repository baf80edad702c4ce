/*
 * Gson model of one media item, adding a check for whether it is an image.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosMedia(
    @SerializedName("id") val id: String,
    @SerializedName("baseUrl") val baseUrl: String?,
    @SerializedName("mimeType") val mimeType: String?,
    @SerializedName("filename") val filename: String?,
    @SerializedName("mediaMetadata") val mediaMetadata: GooglePhotosMediaMetadata?
) {

    /**
     * A mimeType beginning with image/ decides at once; otherwise photo.JPG passes the regex but
     * .x.png fails.
     */
    val isImage: Boolean
        get() {
            if (mimeType?.startsWith("image/") == true) {
                return true
            }
            // Fall back to the file extension, skipping hidden files
            return filename != null && "^(?![.]).*\\.(?i:jpg|jpeg|png|bmp|gif)".toRegex().matches(filename)
        }
}
