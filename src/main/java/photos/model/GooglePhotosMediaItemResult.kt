/*
 * Pairs one batch lookup entry's media item with its status; either may be null.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosMediaItemResult(
    @SerializedName("mediaItem") val mediaItem: GooglePhotosMedia?,
    @SerializedName("status") val status: GooglePhotosStatus?,
)
