/*
 * Gson-mapped sale label settings: an on/off flag, the label text and optional hex colors. Parsing
 * follows the SerializedName keys, so properties can be renamed without changing the JSON format.
 */
package app.schedule

import com.google.gson.annotations.SerializedName

data class SaleLabelConfig(
    /**
     * 是否启用价格标签
     */
    @SerializedName("enabled")
    val enabled: Boolean,

    /**
     * 标签文字
     */
    @SerializedName("text")
    val labelText: String,

    /**
     * 标签文字颜色, Hex格式
     */
    @SerializedName("text_color")
    val labelTextColorHex: String?,

    /**
     * 标签背景颜色, Hex格式
     */
    @SerializedName("bg_color")
    val bgColorHex: String?,

    /**
     * 标签文字阴影颜色, Hex格式
     */
    @SerializedName("shadow_color")
    val shadowColorHex: String?,

    /**
     * 标签文字描边颜色, Hex格式
     */
    @SerializedName("stroke_color")
    val strokeColorHex: String?
)
