package app.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import logging.Logger
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Implements {@link ActivityFollower} with logging to help catch which events are or are not being
 * called.
 */
abstract class BaseFollower(val context: Context) : ActivityFollower {

    /**
     * True between this follower's onStart and onStop; addCall uses it to attach right away.
     */
    private var started = false
    private var destroyed = false

    protected val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Tag used for logging.
     */
    protected abstract val logTag: String

    /**
     * Holds what trackSubscription adds; onDestroy passes it to clear().
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Holds what attachSubscription adds for the current start; onStop passes it to clear().
     */
    private val stopSubscriptions = CompositeSubscription()

    /**
     * Never cleared, so every call runs again on each start.
     */
    private val pendingCalls = ArrayList<SubscriptionCall>()
    private fun attachSubscription(call: SubscriptionCall) {
        val s = call()
        stopSubscriptions.add(s)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger.debug(logTag, "onSaveInstanceState %d", hashCode())
    }

    override fun onDestroy() {
        Logger.debug(logTag, "onDestroy %d", hashCode())
        // Tracked subscriptions go before the scope call and before the destroyed flag is set.
        subscriptions.clear()
        scope.cancel()
        destroyed = true
    }

    /**
     * Track a subscription with this follower. The subscription will only be cancelled in
     * {@link #onDestroy()}.
     */
    protected fun trackSubscription(call: SubscriptionCall): Subscription {
        val s = call()
        subscriptions.add(s)
        return s
    }

    /**
     * Add a call whose subscription is attached in {@link #onStart()} and cancelled in
     * {@link #onStop()}. The call runs again on every start, and right away if the follower is
     * already started.
     *
     * @param call A call that will return a subscription.
     */
    protected fun addCall(call: SubscriptionCall) {
        // If onStart has already passed, attach now. Otherwise the call would wait until the next
        // start.
        pendingCalls.add(call)
        if (started) {
            attachSubscription(call)
        }
    }

    override fun onResume() {
        Logger.debug(logTag, "onResume %d", hashCode())
    }

    override fun onPause() {
        Logger.debug(logTag, "onPause %d", hashCode())
    }

    override fun onStart() {
        Logger.debug(logTag, "onStart %d", hashCode())
        // Set before the pending calls are attached.
        started = true
        for (subscription in pendingCalls)
            attachSubscription(subscription)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug(logTag, "onActivityResult %d", hashCode())
    }

    override fun onStop() {
        Logger.debug(logTag, "onStop %d", hashCode())
        // Cleared first, so calls added after this point wait for the next start.
        started = false
        stopSubscriptions.clear()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.debug(logTag, "onConfigurationChanged %d", hashCode())
    }

    /**
     * Default reports the key event as unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.debug(logTag, "onRequestPermissionsResult %d", hashCode())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Logs the focus flag instead of the hash code.
        Logger.debug(logTag, "onWindowFocusChanged: %s", hasFocus)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Logger.debug(logTag, "onPostCreate %d", hashCode())
    }

    /**
     * Default reports the back press as unhandled, so the activity's own handling runs unless
     * another follower returns true.
     */
    override fun handlesBackPress(): Boolean {
        return false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Logger.debug(logTag, "onRestoreInstanceState %d", hashCode())
    }
}
