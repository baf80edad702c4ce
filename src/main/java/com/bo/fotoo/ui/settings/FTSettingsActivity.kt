/*
 * Shows the settings screen as a toolbar activity whose content is an inflated coordinator layout.
 * A SettingsPresenter is attached to it as a follower, given the activity, the content view and
 * the value 1, and the companion's start opens the screen from any context.
 */
package com.bo.fotoo.ui.settings

import com.bo.fotoo.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.activity.ToolbarActivity
import settings.presenter.SettingsPresenter
import app.ui.binding.CoordinatorBinding

class FTSettingsActivity : ToolbarActivity() {
    private lateinit var binding: CoordinatorBinding

    companion object SettingsActivityLauncher {
        fun start(context: Context) {
            context.startActivity(Intent(context, FTSettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settingsTitle)
        // binding is read after super.onCreate, so createContentView must already have filled it
        // by then.
        addFollower(SettingsPresenter(this, binding.content, 1))
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        binding = CoordinatorBinding.inflate(layoutInflater)
        return binding.root
    }
}
