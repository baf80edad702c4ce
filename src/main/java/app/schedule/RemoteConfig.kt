/*
 * Gson-mapped remote configuration; its starting value is one shared instance that carries no sale
 * label.
 */
package app.schedule

import com.google.gson.annotations.SerializedName

/**
* 远程配置
*
* @property saleLabelConfig 价格标签配置, 可为null
*/
data class RemoteConfig(
    @SerializedName("sale_label")
    val saleLabelConfig: SaleLabelConfig?
) {
    companion object {
        private val INITIAL = RemoteConfig(null)

        fun getInitial() = INITIAL
    }
}
