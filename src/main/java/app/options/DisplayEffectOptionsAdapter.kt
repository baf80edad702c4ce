/*
 * Provides the list of six display effects for a choice dialog, each an id and a label, shown in
 * the order 1, 2, 6, 5, 3, 4 rather than by id. On construction it reads the stored effect once
 * and a feature flag once. Binding marks the row whose id equals the selected effect with a check.
 * Option 4 gets its own icon while the flag is false.
 */
package app.options

import com.bo.fotoo.R
import android.content.Context
import android.util.Pair
import app.settings.FeatureGate
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.ui.binding.ImageTextBinding
import ui.dialog.ItemClickAdapter

class DisplayEffectOptionsAdapter(ctx: Context) : ItemClickAdapter<Pair<Int, String>>() {
    /**
     * Starts at 0, which matches no item id, so no row is checked until the stored effect arrives
     * or setSelectedEffect is called.
     */
    private var selectedEffect: Int = 0
    /**
     * Stays false until the flag observable emits, so until then option 4 is drawn with the
     * unavailable icon.
     */
    private var flagged: Boolean = false

    init {
        setItems(
            listOf(
                Pair<Int,String>(

                    1, ctx.getString(
                        R.string.display_effect_option_1
                    )
                ),
                Pair<Int,String>(
                    2, ctx.getString(
                        R.string.display_effect_option_2
                    )
                ), Pair<Int,String>(
                    6,
                    ctx.getString(
                        R.string.display_effect_option_6
                    )
                ), Pair<Int,String>(
                    5,
                    ctx.getString(R.string.display_effect_option_5)
                ),
                Pair<Int,String>(
                    3, ctx.getString(
                        R.string.display_effect_option_3
                    )
                ),
                Pair<Int,String>(
                    4, ctx.getString(
                        R.string.display_effect_option_4
                    )
                )
            )
        )
        // take(1) reads only the current value; later changes to the setting reach this adapter
        // only through setSelectedEffect.
        Settings2.getDisplayEffect().asObservable().take(1).subscribe(
            object : LoggingSubscriber<Any>("DisplayEffectOptionsAdapter") {
                fun onEffect(effect: Int) {
                    this@DisplayEffectOptionsAdapter.setSelectedEffect(effect)
                }

                override fun onNext(`val`: Any) {
                    // The value is cast to Number and then converted, so any boxed numeric type
                    // works; a non-numeric value throws ClassCastException here.
                    onEffect((`val` as Number).toInt())
                }
            })
        FeatureGate.observeFlag().take(1).subscribe(
            object : LoggingSubscriber<Any>("DisplayEffectOptionsAdapter") {
                fun onFlag(z: Boolean) {
                    this@DisplayEffectOptionsAdapter.flagged = z
                }

                override fun onNext(`val`: Any) {
                    onFlag((`val` as Boolean))
                }
            })
    }

    fun getSelectedEffect(): Int = selectedEffect

    override fun bindItem(holder: ItemViewHolder, value: Pair<Int, String>) {
        val binding: ImageTextBinding = holder.binding
        binding.labelText.setText(value.second)
        val id = value.first
        // The selected check is tested first, so a selected option 4 still shows the check icon
        // while the flag is false.
        if (id != null && id == selectedEffect) {
            binding.secondImage.setImageResource(R.drawable.option_check)
            binding.secondImage.setSelected(true)
        } else if ((value.first != null && (value.first) == 4 && !this.flagged)) {
            // option 4 gets a different icon while the flag is off
            binding.secondImage.setImageResource(R.drawable.option_unavailable)
            binding.secondImage.setSelected(false)
        } else {
            binding.secondImage.setImageResource(R.drawable.option_check)
            binding.secondImage.setSelected(false)
        }
    }

    fun setSelectedEffect(selectedEffect: Int) {
        // Only a changed value triggers notifyDataSetChanged, which avoids a full rebind for a
        // repeated value.
        if (this.selectedEffect != selectedEffect) {
            this.selectedEffect = selectedEffect
            notifyDataSetChanged()
        }
    }

    companion object
}
