/*
 * Gson model of a status result: a numeric code plus optional message text.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosStatus(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String?
)
