/*
 * Lists four screen rotation options, each an id and a label. It reads the stored rotation once on
 * construction and marks the row whose id matches it.
 */
package app.options

import com.bo.fotoo.R
import android.content.Context
import android.util.Pair
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import ui.dialog.ItemClickAdapter

class ScreenRotationOptionsAdapter(ctx: Context) : ItemClickAdapter<Pair<Int, String>>() {
    /**
     * Starts at 0, which matches no item id, so nothing is marked until the stored rotation is
     * delivered.
     */
    private var selectedRotation: Int = 0

    init {
        setItems(
            listOf(   Pair<Int,String>(

                1, ctx.getString(
                    R.string.screen_rotation_option_1
                )
            ),
                Pair<Int,String>(
                    2,
                    ctx.getString(R.string.screen_rotation_option_2)
                ),
                Pair<Int,String>(
                    3,
                    ctx.getString(R.string.screen_rotation_option_3)
                ),
                Pair<Int,String>(

                    4,
                    ctx.getString(
                        R.string.screen_rotation_option_4
                    )
                )
            )
        )
        // take(1) reads only the current setting; later changes are applied only through
        // setSelectedRotation.
        Settings2.getScreenRotation().asObservable().take(1).subscribe(
            object : LoggingSubscriber<Any>("ScreenRotationOptionsAdapter") {
                fun onRotation(rotation: Int) {
                    setSelectedRotation(rotation)
                }

                override fun onNext(`val`: Any) {
                    // The emitted value is cast to Number and converted to Int, so any boxed
                    // numeric type is accepted.
                    onRotation((`val` as Number).toInt())
                }
            })
    }

    fun getSelectedRotation(): Int = selectedRotation

    override fun bindItem(holder: ItemViewHolder, value: Pair<Int, String>) {
        holder.binding.labelText.setText((value.second))
        val icon = holder.binding.secondImage
        val id = value.first
        icon.setSelected(id != null && (id == selectedRotation))
    }

    fun setSelectedRotation(selectedRotation: Int) {
        // Only a changed rotation triggers notifyDataSetChanged.
        if (this.selectedRotation != selectedRotation) {
            this.selectedRotation = selectedRotation
            notifyDataSetChanged()
        }
    }

    companion object
}
