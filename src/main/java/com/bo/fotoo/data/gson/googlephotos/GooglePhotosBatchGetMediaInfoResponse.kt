/*
 * Gson wrapper for a batch media lookup, whose result list may be null.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosBatchGetMediaInfoResponse(
    @SerializedName("mediaItemResults") val mediaItemResults: List<GooglePhotosMediaItemResult>?
)
