/*
 * Gson model of one Google Photos album, with JSON field names mapped by SerializedName.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosAlbum(
    @SerializedName("id") val albumId: String,
    @SerializedName("title") val title: String?,
    @SerializedName("coverPhotoBaseUrl") val coverPhotoBaseUrl: String?,
    @SerializedName("mediaItemsCount") val mediaItemsCount: Int
)
