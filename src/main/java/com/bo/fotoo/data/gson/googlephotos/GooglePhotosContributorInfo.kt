/*
 * Gson model of a contributor's profile picture URL and display name, either possibly absent.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosContributorInfo(
    @SerializedName("profilePictureBaseUrl") val profilePictureBaseUrl: String?,
    @SerializedName("displayName") val displayName: String?
)
