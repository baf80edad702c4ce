/*
 * One Gson-mapped page of albums, plus the token for requesting the following page.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosListAlbumResponse(
    @SerializedName("albums") val albums: List<GooglePhotosAlbum>?,
    @SerializedName("nextPageToken") val nextPageToken: String?,
)
