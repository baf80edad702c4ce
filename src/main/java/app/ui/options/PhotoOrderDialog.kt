/*
 * Lists photo order choices in a recycler, marks the stored choice as selected and forwards each
 * chosen item to an outside listener. A selected id of 1 or 6 hides the footer, and any other id
 * shows it. A switch stores the auto-resume preference and reports each change to analytics.
 */
package app.ui.options

import analytics.Analytics
import analytics.AnalyticsEvent
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import app.options.ImageChoiceAdapter
import app.settings.Settings2
import app.ui.binding.RecyclerPanelBinding
import ui.dialog.FullScreenDialog
import ui.dialog.ItemClickAdapter

class PhotoOrderDialog(context: Context) : FullScreenDialog(context),
    ItemClickAdapter.OnItemClickListener<Pair<Int, String>> {
    private var listener: ItemClickAdapter.OnItemClickListener<Pair<Int, String>>? = null

    private lateinit var binding: RecyclerPanelBinding

    /**
     * Built with the dialog itself as click listener, so every item click passes through
     * onItemClick before reaching the outside listener.
     */
    val adapter: ImageChoiceAdapter = ImageChoiceAdapter(context).apply {
        setClickListener(this@PhotoOrderDialog)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onAutoResumeChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        val editor = Settings2.getPrefs().edit()
        // apply() writes the preference without blocking the main thread.
        editor.putBoolean("photo_order_auto_resume", isChecked).apply()

        Analytics.track(
            AnalyticsEvent("Photo Order Auto Resume").put(
                "Enable",
                isChecked.toString()
            )
        )
    }

    private fun updateDividerVisibility(id: Int) {
        // The footer is hidden only for ids 1 and 6 and shown for every other id.
        binding.footer.visibility =
            if (listOf(1, 6).contains(
                    id
                )
            ) View.GONE else View.VISIBLE
    }

    override fun onItemClick(item: Pair<Int, String>) {
        // Refreshes the footer for the new choice before forwarding the item.
        updateDividerVisibility(item.first)
        listener?.onItemClick(item)
    }

    fun setListener(listener: ItemClickAdapter.OnItemClickListener<Pair<Int, String>>?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RecyclerPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Assumes the stored photo order is never null; a null value would throw here.
        val selectedId = Settings2.getPhotoOrder().get()!!
        adapter.setSelectedId(selectedId)

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PhotoOrderDialog.adapter
            isNestedScrollingEnabled = false
        }

        // Matches the footer to the stored choice before any click has happened.
        updateDividerVisibility(selectedId)

        binding.titleText.setOnClickListener(::onCloseClicked)

        val autoResume = Settings2.getPhotoOrderAutoResume()
        binding.switchItem.setChecked(autoResume.get()!!, false)
        binding.switchItem.setOnSwitchCheckedChangeListener(::onAutoResumeChanged)
    }

    companion object
}
