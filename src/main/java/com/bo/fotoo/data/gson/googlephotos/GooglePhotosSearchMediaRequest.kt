/*
 * Gson request body for a paged media search, where albumId narrows the search and pageToken
 * continues from an earlier page.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

/**
 * Only pageSize must be given; albumId and pageToken default to null.
 */
data class GooglePhotosSearchMediaRequest(
    @SerializedName("albumId")
    val albumId: String? = null,
    @SerializedName("pageSize")
    val pageSize: Int,
    @SerializedName("pageToken")
    val pageToken: String? = null
)
