/*
 * One page of media search results, with the token that continues the search.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosSearchMediaResponse(
    @SerializedName("mediaItems") val mediaItems: List<GooglePhotosMedia>?,
    @SerializedName("nextPageToken") val nextPageToken: String?,
)
