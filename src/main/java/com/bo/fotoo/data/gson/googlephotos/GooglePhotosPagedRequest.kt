/*
 * Request body with a page size and an optional token that is null by default.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

class GooglePhotosPagedRequest(
    @SerializedName("pageSize")
    val pageSize: Int,

    @SerializedName("pageToken")
    val pageToken: String? = null
)
