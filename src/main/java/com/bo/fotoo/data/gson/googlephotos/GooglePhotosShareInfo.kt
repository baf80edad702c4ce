/*
 * Gson model of an album's sharing state: nested option flags, an optional shareable URL and share
 * token, and whether the album is joined.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosShareInfo(
    @SerializedName("sharedAlbumOptions")
    val sharedAlbumOptions: GooglePhotosSharedAlbumOptions,
    @SerializedName("shareableUrl")
    val shareableUrl: String?,
    @SerializedName("shareToken")
    val shareToken: String?,
    @SerializedName("isJoined")
    val isJoined: Boolean
)
