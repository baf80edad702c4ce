/*
 * A two-step stepper dialog. The first step follows the stored account preference and blocks Next
 * until the helper reports an account. The second lists albums and refuses Done until an album is
 * stored. While shown, the dialog is registered with the helper, so a failed or cancelled sign-in
 * dismisses it. Done links the account and records an analytics event, or shows a toast when there
 * is no account. Back on the first step unlinks.
 */
package app.googlephotos.setup

import accounts.GoogleAccountHelper
import analytics.Analytics
import analytics.AnalyticsEvent
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.alarm.ToastUtils
import app.photo2.PhotoEngine
import app.settings.FeatureGate
import app.settings.Settings2
import app.steps.AbstractStep
import app.steps.AbstractStepAdapter
import app.steps.EmptyStepAdapter
import com.bo.fotoo.R
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosHelper
import com.bo.fotoo.ui.folder.AlbumSelectView
import com.stepstone.stepper.BlockingStep
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.VerificationError
import ui.dialog.FullScreenDialog

/**
 * Google Photos stream setup: sign in, then pick albums. Done links the signed-in account through
 * GooglePhotosHelper.completeLink; back on the first step or a failed sign-in leaves it unlinked.
 */
class GooglePhotosSetupDialog(private val activity: Activity, fullScreen: Boolean) :
    FullScreenDialog(activity, fullScreen), StepperLayout.StepperListener,
    GoogleAccountHelper.RefreshListener {

    /**
     * Read from the engine on every access rather than cached in a field.
     */
    private val helper: GooglePhotosHelper get() = PhotoEngine.getInstance().googlePhotosHelper
    private lateinit var stepper: StepperLayout
    private lateinit var adapter: StepsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_stepper)
        stepper = findViewById(R.id.stepper_layout)
        adapter = StepsAdapter(stepper)
        stepper.setAdapter(adapter)
        stepper.setListener(this)
    }

    override fun show() {
        // Removed again in dismiss, so each show pairs with one dismiss.
        helper.addListener(this)
        super.show()
    }

    override fun dismiss() {
        stepper.setAdapter(EmptyStepAdapter(stepper))
        helper.removeListener(this)
        super.dismiss()
    }

    override fun onCompleted(completeButton: View?) {
        // Without an account nothing is linked and the toast says why; the dialog closes in both
        // cases.
        if (helper.hasAccount()) {
            helper.completeLink()
            val event = AnalyticsEvent("Stream Toggle")
            event.put("Enable", "Google Photos (Official)")
            event.put("Count", PhotoEngine.getInstance().countSources())
            Analytics.track(event)
        } else {
            ToastUtils.showResource(context, R.string.toast_no_account)
        }
        dismiss()
    }

    override fun onReturn() {
        // The stepper's back from its first step; this leaves Google Photos unlinked before
        // closing.
        helper.unlink()
        dismiss()
    }

    override fun onError(verificationError: VerificationError?) {}

    override fun onStepSelected(newStepPosition: Int) {}

    /** The sign-in failed or was cancelled. */
    override fun onRefreshRequested() {
        dismiss()
    }

    override fun onBackPressed() {
        // The current step may consume back first; the album step passes it to its album view.
        if (adapter.handleBackPress()) return
        // Past the first step, back moves one step left; on the first it unlinks and closes, like
        // onReturn.
        if (stepper.currentStepPosition > 0) {
            stepper.onBackClicked()
        } else {
            helper.unlink()
            super.onBackPressed()
        }
    }

    private inner class StepsAdapter(stepper: StepperLayout) : AbstractStepAdapter(stepper) {
        /**
         * Matches createStep: position 0 is sign-in and 1 is albums, and any other position
         * throws.
         */
        override fun getCount(): Int = 2

        override fun createStep(position: Int): AbstractStep = when (position) {
            0 -> IntroStep()
            1 -> AlbumsStep()
            else -> throw UnsupportedOperationException("position $position not supported")
        }
    }

    /** Sign-in step: Next goes on only once an account is stored. */
    private inner class IntroStep : AbstractStep(activity), BlockingStep {
        private val accountInfo: TextView
        private val signIn: View

        init {
            LayoutInflater.from(context).inflate(R.layout.step_intro, this)
            findViewById<TextView>(R.id.step_title).setText(R.string.google_photos_step_title)
            findViewById<TextView>(R.id.step_description).setText(R.string.google_photos_step_description)
            findViewById<ImageView>(R.id.step_image).setImageResource(R.drawable.google_photos_icon)
            signIn = findViewById(R.id.sign_in_button)
            // The click does nothing once an account exists; by then showAccount has hidden the
            // button anyway.
            signIn.setOnClickListener { if (!helper.hasAccount()) helper.completeLink() }
            accountInfo = findViewById(R.id.account_info)
            // Follows the stored account preference, so this step updates as soon as a signed-in
            // account is saved.
            addSubscription { FeatureGate.getAccountPref().asObservable().subscribe { showAccount(it) } }
        }

        private fun showAccount(name: String?) {
            // A null or empty name counts as signed out. INVISIBLE keeps the button's space when
            // signed in, while GONE removes the account line when signed out.
            val signedIn = !name.isNullOrEmpty()
            signIn.visibility = if (signedIn) View.INVISIBLE else View.VISIBLE
            accountInfo.visibility = if (signedIn) View.VISIBLE else View.GONE
            if (signedIn) accountInfo.text = context.getString(R.string.signed_in_as, name)
        }

        override fun onNextClicked(callback: StepperLayout.OnNextClickedCallback) {
            // Without an account the callback is never called, so the stepper stays on this step
            // with no message.
            if (helper.hasAccount()) callback.goToNextStep()
        }

        override fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback) {
            callback.complete()
        }

        override fun onBackClicked(callback: StepperLayout.OnBackClickedCallback) {
            callback.goToPrevStep()
        }
    }

    /** Album step: Done asks for at least one album. */
    private inner class AlbumsStep : AbstractStep(activity) {
        private val albumView = AlbumSelectView(activity, helper)

        init {
            addView(albumView)
        }

        /**
         * A null or empty album list fails verification, and the stepper then calls onError below
         * instead of completing.
         */
        override fun verifyStep(): VerificationError? =
            if (Settings2.getGphotosAlbumsNow().isNullOrEmpty()) VerificationError("skipped") else null

        override fun onError(error: VerificationError) {
            ToastUtils.showResource(context, R.string.album_required_message)
        }

        /**
         * Returns whether the album view consumed the back press.
         */
        override fun handleBack(): Boolean = albumView.handleSubclassBack()

        override fun onSelected() {
            // Reloads the album list, forced, on every visit to this step.
            albumView.refresh(true)
        }
    }
}
