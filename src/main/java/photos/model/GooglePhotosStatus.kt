/*
 * Status code and optional message attached to one batch lookup result.
 */
package photos.model

import com.google.gson.annotations.SerializedName

data class GooglePhotosStatus(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?,
)
