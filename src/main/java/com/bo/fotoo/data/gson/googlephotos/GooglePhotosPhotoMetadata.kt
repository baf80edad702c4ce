/*
 * Camera details for a photo, read by Gson with each JSON key bound through @SerializedName; every
 * field is a nullable string, including numeric readings such as focal length and ISO.
 */
package com.bo.fotoo.data.gson.googlephotos

import com.google.gson.annotations.SerializedName

data class GooglePhotosPhotoMetadata(
    @SerializedName("cameraMake")
    val cameraMake: String?,
    @SerializedName("cameraModel")
    val cameraModel: String?,
    @SerializedName("focalLength")
    val focalLength: String?,
    @SerializedName("apertureFNumber")
    val apertureFNumber: String?,
    @SerializedName("isoEquivalent")
    val isoEquivalent: String?,
    @SerializedName("exposureTime")
    val exposureTime: String?
)
