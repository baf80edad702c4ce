/*
 * Gson-mapped media item whose isImage property decides whether it counts as an image.
 */
package photos.model

import com.google.gson.annotations.SerializedName
import app.photo2.ImageFilter

data class GooglePhotosMedia(
    @SerializedName("id") val id: String,
    @SerializedName("baseUrl") val baseUrl: String?,
    @SerializedName("mimeType") val mimeType: String?,
    @SerializedName("filename") val filename: String?,
    @SerializedName("mediaMetadata") val mediaMetadata: GooglePhotosMediaMetadata?,
) {
    /**
     * True when the MIME type starts with image/, or else when any part of the filename matches
     * ImageFilter's name pattern; a null field counts as no match.
     */
    val isImage: Boolean
        get() = (mimeType?.startsWith("image/") == true) ||
                (filename?.contains(ImageFilter.imageNameRegex().toRegex()) == true)
}
