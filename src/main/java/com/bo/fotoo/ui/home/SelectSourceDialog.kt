/*
 * Shows a dialog with three numbered choices and a cancel view. onCreate inflates the layout and
 * binds each view to a handler. Choosing an option reports 1, 2 or 3 to the optional listener and
 * then dismisses, while cancel only dismisses.
 */
package com.bo.fotoo.ui.home

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import app.ui.binding.FourTextRowBinding

import ui.dialog.FullScreenDialog

class SelectSourceDialog(
        context: Context,
        private val listener: OnSourceSelectedListener?,
        fullScreen: Boolean
) : FullScreenDialog(context, fullScreen) {

    /**
     * Assigned in onCreate, so every other use needs onCreate to have run first; reading a
     * lateinit before that throws.
     */
    private lateinit var binding: FourTextRowBinding

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding.root.requestLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FourTextRowBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // actionText reports 1, valueText 2 and subtitleText 3, while titleText cancels without
        // notifying.
        binding.actionText.setOnClickListener { onFirstOptionClick(it) }
        binding.valueText.setOnClickListener { onSecondOptionClick(it) }
        binding.subtitleText.setOnClickListener { onThirdOptionClick(it) }
        binding.titleText.setOnClickListener { onCancelClick(it) }
    }

    private fun onFirstOptionClick(view: View) {
        if (listener != null) {
            listener.onOptionSelected(1)
        }

        dismiss()
    }

    private fun onSecondOptionClick(view: View) {
        if (listener != null) {
            listener.onOptionSelected(2)
        }

        dismiss()
    }

    private fun onThirdOptionClick(view: View) {
        if (listener != null) {
            listener.onOptionSelected(3)
        }

        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * Receives 1, 2 or 3 for the chosen option; cancelling calls nothing.
     */
    interface OnSourceSelectedListener {
        fun onOptionSelected(option: Int)
    }
}
