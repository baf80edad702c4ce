/*
 * Gson-mapped album record from the Photos API: id, optional title and cover URL, and item count.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosAlbum(
    @SerializedName("id") val albumId: String,
    @SerializedName("title") val title: String?,
    @SerializedName("coverPhotoBaseUrl") val coverPhotoBaseUrl: String?,
    @SerializedName("mediaItemsCount") val mediaItemsCount: Int,
)
