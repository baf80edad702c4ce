/*
 * Gson model of media metadata that turns the RFC 3339 creationTime into epoch milliseconds.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.api.client.util.DateTime
import com.google.gson.annotations.SerializedName

data class GooglePhotosMediaMetadata(
    @SerializedName("creationTime") val creationTime: String?
) {

    /**
     * Yields 0 for a null, empty or unparseable creation time.
     */
    val createTimeMillis: Long
        get() {
            if (creationTime.isNullOrEmpty()) {
                return 0
            }
            return try {
                (DateTime.parseRfc3339(creationTime).value)
            } catch (e: NumberFormatException) {
                0
            }
        }
}
