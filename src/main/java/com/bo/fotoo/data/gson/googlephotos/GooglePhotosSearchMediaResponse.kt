/*
 * One page of media search results read by Gson; both fields are nullable, so a page may lack
 * items or a further token.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosSearchMediaResponse(
    @SerializedName("mediaItems")
    val mediaItems: List<GooglePhotosMedia>?,
    @SerializedName("nextPageToken")
    val nextPageToken: String?
)
