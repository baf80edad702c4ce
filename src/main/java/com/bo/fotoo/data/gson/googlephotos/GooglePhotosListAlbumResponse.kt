/*
 * One page of albums plus a next page token, both of them nullable.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosListAlbumResponse(
    @SerializedName("albums") val albums: List<GooglePhotosAlbum>?,
    @SerializedName("nextPageToken") val nextPageToken: String?
)
