/*
 * Gson model of a video's camera details and processing state; frame rate is kept as a string and
 * status as raw text rather than an enum.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosVideoMetadata(
    @SerializedName("cameraMake")
    val cameraMake: String?,
    @SerializedName("cameraModel")
    val cameraModel: String?,
    @SerializedName("fps")
    val fps: String?,
    @SerializedName("status")
    val status: String?
) {
    /**
     * The known status values; status is a plain string, so code compares it against these
     * constants.
     */
    companion object {
        const val VIDEO_PROCESSING_STATUS_UNSPECIFIED = "UNSPECIFIED"
        const val VIDEO_PROCESSING_STATUS_PROCESSING = "PROCESSING"
        const val VIDEO_PROCESSING_STATUS_READY = "READY"
        const val VIDEO_PROCESSING_STATUS_FAILED = "FAILED"
    }
}
