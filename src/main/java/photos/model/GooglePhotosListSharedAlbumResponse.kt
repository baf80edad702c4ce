/*
 * Same page shape as the album list, but read from the sharedAlbums JSON key instead.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosListSharedAlbumResponse(
    @SerializedName("sharedAlbums") val sharedAlbums: List<GooglePhotosAlbum>?,
    @SerializedName("nextPageToken") val nextPageToken: String?,
)
