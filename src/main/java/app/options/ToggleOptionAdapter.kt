/*
 * Shows two power sync checkboxes. Their states come from one mode read from settings when the
 * adapter is built: mode 1 checks the first, mode 2 checks the second, and any other mode checks
 * neither.
 */
package app.options

import com.bo.fotoo.R
import android.content.Context
import android.util.Pair
import android.widget.CompoundButton
import app.settings.Settings2
import ui.dialog.MultiChoiceAdapter

class ToggleOptionAdapter(ctx: Context) : MultiChoiceAdapter<Pair<Int, String>>() {
    /**
     * Read once and never updated, so a later change to the setting is not shown by this adapter.
     */
    private val selectedMode: Int = Settings2.getPowerSync()

    init {
        setItems(
            listOf(
                Pair<Int,String>(
                    1,
                    ctx.getString(R.string.power_sync_option_1)
                ),
                Pair<Int,String>(
                    2,
                    ctx.getString(R.string.power_sync_option_2)
                )
            )
        )
    }

    override fun bindItem(holder: OptionViewHolder, value: Pair<Int, String>) {
        holder.binding.labelText.setText((value.second))
        val id = value.first
        // mode 3 turns both options on
        if (id != null && id == 1) {
            val checkBox: CompoundButton = holder.binding.checkBox
            val mode = selectedMode
            var checked = true
            // Example: with mode 2, the first row fails both tests and is unchecked; with mode 1,
            // the test is skipped and it stays checked.
            if (mode != 1) {
                if (mode != 3) checked = false
            }
            checkBox.setChecked(checked)
            return
        }
        if (id != null && id == 2) {
            val checkBox: CompoundButton = holder.binding.checkBox
            val mode = selectedMode
            var checked = true
            // Example: with mode 1, the second row fails both tests and is unchecked; with mode 3,
            // the inner test fails and it stays checked.
            if (mode != 2) {
                if (mode != 3) checked = false
            }
            checkBox.setChecked(checked)
        }
    }
}
