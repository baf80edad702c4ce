/*
 * Gson shape of a batch media lookup reply; the result list stays null when the key is absent.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosBatchGetMediaInfoResponse(
    @SerializedName("mediaItemResults") val mediaItemResults: List<GooglePhotosMediaItemResult>?
)
