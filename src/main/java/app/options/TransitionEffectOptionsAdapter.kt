/*
 * Shows transition effects as checkboxes, each an id and a label. The ids 0 to 15 each appear
 * once, in a display order that is not numeric. When built, it reads the stored list of enabled
 * effect ids once, and binding checks each row whose id is in that list.
 */
package app.options

import com.bo.fotoo.R
import android.content.Context
import android.util.Pair
import android.widget.CompoundButton
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import ui.dialog.MultiChoiceAdapter

class TransitionEffectOptionsAdapter(ctx: Context) :
    MultiChoiceAdapter<Pair<Int, String>>() {
    /**
     * Null until the settings list arrives; while it is null every checkbox is bound unchecked.
     */
    private var selectedEffects: List<Int>? = null

    init {
        // listOfNotNull drops any null element, which is how an entry whose takeIf test fails is
        // left out of the items.
        setItems(
            listOfNotNull( Pair<Int,String>(

                0, ctx.getString(
                    R.string.transition_effect_option_0
                )
            ),
                Pair<Int,String>(

                    6, ctx.getString(
                        R.string.transition_effect_option_6
                    )
                ),
                Pair<Int,String>(

                    2, ctx.getString(
                        R.string.transition_effect_option_2
                    )
                ),
                Pair<Int,String>(

                    3, ctx.getString(
                        R.string.transition_effect_option_3
                    )
                ),
                Pair<Int,String>(
                    8,
                    ctx.getString(R.string.transition_effect_option_8)
                ),
                Pair<Int,String>(
                    10,
                    ctx.getString(
                        R.string.transition_effect_option_10
                    )
                ),
                Pair<Int,String>(
                    7,
                    ctx.getString(R.string.transition_effect_option_7)
                ),
                Pair<Int,String>(
                    12,
                    ctx.getString(
                        R.string.transition_effect_option_12
                    )
                ),
                Pair<Int,String>(
                    14,
                    ctx.getString(R.string.transition_effect_option_14)
                ),
                Pair<Int,String>(
                    5, ctx.getString(
                        R.string.transition_effect_option_5
                    )
                ),
                Pair<Int,String>(
                    9,
                    ctx.getString(R.string.transition_effect_option_9)
                ),
                Pair<Int,String>(
                    13,
                    ctx.getString(
                        R.string.transition_effect_option_13
                    )
                ),
                Pair<Int,String>(
                    4, ctx.getString(
                        R.string.transition_effect_option_4
                    )
                ),
                Pair<Int,String>(
                    15,
                    ctx.getString(R.string.transition_effect_option_15)
                ),
                Pair<Int,String>(
                    11,
                    ctx.getString(
                        R.string.transition_effect_option_11
                    )
                ),
                Pair<Int,String>(
                    1, ctx.getString(
                        R.string.transition_effect_option_1
                    )
                ),
                // option 9999 is built but left out of the list
                Pair<Int,String>(
                    9999,
                    ctx.getString(R.string.transition_effect_option_9999)
                ).takeIf { false }
            )
        )
        // take(1) takes only the first emitted list; later changes to the setting are not picked
        // up.
        Settings2.getTransitionEffects().take(1).subscribe(
            object : LoggingSubscriber<Any>("TransitionEffectOptionsAdapter") {
                fun onEffects(effects: List<Int>) {
                    selectedEffects = effects
                }

                override fun onNext(`val`: Any) {
                    // The cast does not check the element types; contains in bindItem compares
                    // them against the boxed Int ids.
                    @Suppress("UNCHECKED_CAST")
                    onEffects(`val` as List<Int>)
                }
            })
    }

    override fun bindItem(holder: OptionViewHolder, value: Pair<Int, String>) {
        holder.binding.labelText.setText((value.second))
        val checkBox: CompoundButton = holder.binding.checkBox
        val list = selectedEffects
        // A row is checked only when the list is present and contains that row's id.
        checkBox.setChecked(
            list != null && list.contains(
                (value.first)
            )
        )
    }

    companion object
}
