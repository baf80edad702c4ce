/*
 * Shows a full-screen dialog for choosing the weather unit of the decoration. onCreate loads the
 * saved unit into WeatherUnitAdapter and shows the footer for any nonzero unit. A tap on a
 * different row saves the unit to shared preferences, toggles the footer, and calls the optional
 * Listener and analytics. setListener must come before the dialog is created, or the
 * onDetailsShown call made in onCreate reaches nobody.
 */
package app.decor

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.settings.Settings2
import app.ui.binding.RecyclerListBinding
import ui.dialog.FullScreenDialog
import analytics.Analytics
import analytics.AnalyticsEvent

class WeatherUnitDialog(context: Context) : FullScreenDialog(context) {
    private lateinit var binding: RecyclerListBinding
    private val unitAdapter = WeatherUnitAdapter(context)
    private var listener: Listener? = null

    init {
        // Registered at construction; clicks can only arrive after onCreate has put the adapter in
        // the list.
        unitAdapter.setClickListener { item -> onUnitPicked(unitAdapter, item) }
    }

    private fun onUnitPicked(adapter: WeatherUnitAdapter, item: Pair<Int, String>) {
        // Picking the current unit again saves and reports nothing. onDetailsShown runs before the
        // write and onUnitSaved after apply(), which updates the in-memory preferences at once and
        // writes to disk in the background.
        if (item.first != adapter.selectedUnit) {
            adapter.selectedUnit = item.first
            if (item.first != 0) {
                setDetailsVisible(true)
                listener?.onDetailsShown()
            } else {
                setDetailsVisible(false)
            }
            Settings2.getPrefs().edit().putInt("decor_weather_unit", item.first).apply()
            listener?.onUnitSaved()
            val onUnitPickedEvent = AnalyticsEvent("Decorations")
            onUnitPickedEvent.put("Weather Unit", item.first.toString())
            Analytics.track(onUnitPickedEvent)
        }
    }

    private fun onHelpClick(view: View) {
        listener?.onHelpClicked()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setDescription(description: CharSequence) {
        // binding is lateinit, so calling this before onCreate throws
        // UninitializedPropertyAccessException.
        binding.itemText.setContent(description)
    }

    private fun setDetailsVisible(visible: Boolean) {
        binding.footerLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = RecyclerListBinding.inflate(layoutInflater)
        val mainLayout: LinearLayout = binding.root
        setContentView(mainLayout)
        val recycler = binding.recyclerList
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = unitAdapter
        recycler.isNestedScrollingEnabled = false
        val unit = Settings2.getDecorWeatherUnit().get() as Int
        // A saved unit of 0 matches the default, so the setter skips the redraw.
        unitAdapter.selectedUnit = unit
        if (unit != 0) {
            setDetailsVisible(true)
            listener?.onDetailsShown()
        } else {
            setDetailsVisible(false)
        }
        binding.itemText.setOnClickListener { v: View -> onHelpClick(v) }
        binding.titleText.setOnClickListener { v: View -> onCloseClick(v) }
    }

    interface Listener {
        fun onDetailsShown()
        fun onHelpClicked()
        fun onUnitSaved()
    }
}
