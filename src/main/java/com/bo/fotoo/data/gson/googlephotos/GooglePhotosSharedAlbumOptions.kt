/*
 * Two Gson-read flags telling whether a shared album is collaborative and whether it accepts
 * comments.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosSharedAlbumOptions(
    @SerializedName("isCollaborative")
    val isCollaborative: Boolean,
    @SerializedName("isCommentable")
    val isCommentable: Boolean
)
