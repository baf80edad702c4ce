/*
 * Pairs one batch lookup's media item with its status, and either may be null.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosMediaItemResult(
    @SerializedName("mediaItem") val mediaItem: GooglePhotosMedia?,
    @SerializedName("status") val status: GooglePhotosStatus?
)
