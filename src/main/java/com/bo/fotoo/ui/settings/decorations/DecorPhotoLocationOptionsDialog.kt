/*
 * Lets the user pick how much of a photo's location the decoration shows, stored as bits 8 and 16
 * of the photo details flags in DecorSettings. onCreate maps those bits to one of three modes in a
 * list adapter. Picking a row calls onModeSelected, which updates the selection, then the notice
 * row, then the stored flags. The notice row appears only for a mode other than 1 while the
 * Premium status reports available, and tapping it opens an explanatory dialog.
 */
package com.bo.fotoo.ui.settings.decorations

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog

import premium.Premium

import util.BitFlags

import options.Option

import prefs.DecorSettings

import analytics.Analytics
import analytics.AnalyticsEvent

import logging.AppLog

class DecorPhotoLocationOptionsDialog(context: Context) : BaseDialog(context) {

    @BindView(R.id.ft_rv_list)
    lateinit var listView: RecyclerView
    @BindView(R.id.ft_tv_btn_dismiss)
    lateinit var tvBtnDismiss: TextView
    @BindView(R.id.layout_notice)
    lateinit var layoutNotice: View
    @BindView(R.id.notice)
    lateinit var notice: TextView

    /**
     * Built together with the dialog, so it already exists when onCreate wires its listener and
     * sets its mode.
     */
    private val adapter = PhotoLocationAdapter(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ft_dialog_decor_photo_location_options)

        ButterKnife.b(this)

        listView.layoutManager = LinearLayoutManager(context)
        adapter.setOnSelectedListener { option ->
            onModeSelected(option)
        }
        listView.adapter = adapter
        listView.isNestedScrollingEnabled = false

        tvBtnDismiss.setOnClickListener(::onDismissClicked)

        val flags = DecorSettings.getDecorPhotoDetailsFlags().get()!!

        // Modes: 1 = disabled, 2 = abbreviated, 3 = full location
        if (BitFlags.has(
                flags,
                8
            )
        ) {
            // Bit 8 is checked first, so a word with both bits set is read as mode 3.
            adapter.selectMode(3)
        } else if (BitFlags.has(flags, 16)) {
            adapter.selectMode(2)
        } else {
            adapter.selectMode(1)
        }

        // Reads back the mode just set on the adapter, so the notice matches the restored state.
        updateNoticeVisibility(adapter.selectedMode)
    }

    private fun onModeSelected(option: Option<Int>) {
        val mode = option.value()
        // Tapping the mode that is already selected does nothing: no save and no analytics event.
        if (mode == adapter.selectedMode) {
            return
        }
        // Throws if the option carries a null value.
        adapter.selectMode(mode!!)
        updateNoticeVisibility(mode)
        applyPhotoDetailsMode(mode)
    }

    private fun onDismissClicked(v: View) {
        dismiss()
    }

    private fun applyPhotoDetailsMode(mode: Int) {
        var flags = DecorSettings.getDecorPhotoDetailsFlags().get()!!
        // Each mode leaves one or neither of bits 8 and 16 set and keeps all other bits. Example:
        // stored 24 with mode 2 clears 8 and sets 16, giving 16. Any other mode value matches no
        // branch, yet the unchanged word is still saved and the event still sent.
        when (mode) {
            1 -> {
                flags = BitFlags.clear(flags, 8)
                flags = BitFlags.clear(flags, 16)

                AppLog.debug(TAG, "disable photo location")
            }
            2 -> {
                flags = BitFlags.clear(flags, 8)
                flags = BitFlags.set(flags, 16)

                AppLog.debug(TAG, "enable abbrev. photo location")
            }
            3 -> {
                flags = BitFlags.set(flags, 8)
                flags = BitFlags.clear(flags, 16)

                AppLog.debug(TAG, "enable full photo location")
            }
        }

        DecorSettings.setDecorPhotoDetailsFlags(flags)
        AppLog.debug(TAG, "update photo details flags: %d", flags)

        AnalyticsEvent("Decorations")
            .apply {
                put("Photo Details", "Location")
            }
            .also {
                Analytics.send(it)
            }
    }

    @OnClick(R.id.layout_notice)
    fun onClickNotice() {
        showLocationDisallowedDialog()
    }

    private fun showLocationDisallowedDialog() {
        // Html.fromHtml renders the markup held in the content string resource.
        MaterialDialog.Builder(context)
            .title(R.string.google_photos_error_location_disallowed_title)
            .content(
                Html.fromHtml(
                    context.getString(
                        R.string.google_photos_error_location_disallowed_content
                    )
                )
            )
            .positiveText(R.string.ok)
            .show()
    }

    private fun updateNoticeVisibility(mode: Int) {
        // Mode 1 hides the notice without querying Premium. Other modes show it only while the
        // Premium status is available.
        if (mode == 1) {
            layoutNotice.visibility = View.GONE
            return
        }

        val status = Premium.instance().status()
        if (status.isAvailable) {
            layoutNotice.visibility = View.VISIBLE
            notice.setText(R.string.google_photos_error_location_disallowed_notice)
        } else {
            layoutNotice.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "DecorPhotoLocationOptionsDialog"
    }
}
