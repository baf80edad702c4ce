/*
 * Gson request body for a media search; with default Gson settings, a null albumId or pageToken is
 * left out.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosSearchMediaRequest(
    @SerializedName("albumId") val albumId: String?,
    @SerializedName("pageSize") val pageSize: Int,
    @SerializedName("pageToken") val pageToken: String?,
)
