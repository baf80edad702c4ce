/*
 * Holds a media item's creation time string and converts it to epoch milliseconds.
 */
package photos.model

import com.google.api.client.util.DateTime
import com.google.gson.annotations.SerializedName

data class GooglePhotosMediaMetadata(
    @SerializedName("creationTime") val creationTime: String?,
) {
    /**
     * Null, empty and unparseable strings all yield 0, indistinguishable from the epoch itself.
     */
    val creationTimeMillis: Long
        get() = if (creationTime.isNullOrEmpty()) 0L else try {
            DateTime.parseRfc3339(creationTime).value
        } catch (e: NumberFormatException) {
            0L
        }
}
