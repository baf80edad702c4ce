/*
 * Relays the activity's lifecycle callbacks to a list of followers and manages two sets of Rx
 * subscriptions of its own. Followers registered through addFollower receive each callback in
 * registration order, mostly after the super call. Calls given to addPendingCall run again on each
 * onStart, and their subscriptions are cleared in onStop, while trackSubscription subscriptions
 * last until onDestroy. A follower added after onStart gets no onStart for that start.
 */
package app.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Activity that forwards its lifecycle callbacks to the registered {@link ActivityFollower}s.
 */
@SuppressLint("Registered")
open class FollowableActivity : AppCompatActivity() {
    /**
     * Holds what trackSubscription adds; onDestroy passes it to clear().
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Holds what attachSubscription adds for the current start; onStop passes it to clear().
     */
    private val stopSubscriptions = CompositeSubscription()
    private var started = false
    private val followers = ArrayList<ActivityFollower>()

    private val pendingCalls = ArrayList<SubscriptionCall>()

    fun addFollower(follower: ActivityFollower) {
        // Duplicates are not checked, so a follower added twice receives every callback twice.
        followers.add(follower)
    }


    private fun attachSubscription(call: SubscriptionCall) {
        val s = call()
        // Each start adds fresh subscriptions here, because the clear() in onStop empties the set
        // but leaves it able to take new ones.
        stopSubscriptions.add(s)
    }

    /**
     * Track a subscription with this activity. The subscription will only be cancelled in
     * {@link Activity#onDestroy()}.
     */
    protected fun trackSubscription(call: SubscriptionCall): Subscription {
        val s = call()
        subscriptions.add(s)
        return s
    }

    /**
     * Add a call whose subscription is attached in {@link Activity#onStart()} and cancelled in
     * {@link Activity#onStop()}. The call runs again on every start, and right away if the
     * activity is already started.
     *
     * @param call A call that will return a subscription.
     */
    protected fun addPendingCall(call: SubscriptionCall) {
        pendingCalls.add(call)
        if (started) {
            attachSubscription(call)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (follower in followers)
            follower.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Every follower is asked even after one returns true, so all of them see the press. With
        // two followers returning false and then true, handled ends true and super is skipped.
        var handled = false
        for (follower in followers)
            if (follower.handlesBackPress()) {
                handled = true
            }

        if (!handled) super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        for (follower in followers)
            follower.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        // Activity-scoped subscriptions end before the followers hear of destruction and before
        // super runs.
        subscriptions.clear()
        for (follower in followers)
            follower.onDestroy()
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var handled = false
        for (follower in followers)
            // The follower call sits before || so that short-circuiting never skips a follower
            // once handled is true. Super runs only when no follower returned true.
            handled = follower.onKeyDown(keyCode, event) || handled
        return handled || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        for (follower in followers)
            follower.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        for (follower in followers)
            follower.onPostCreate(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (follower in followers)
            follower.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        for (follower in followers)
            follower.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        for (follower in followers)
            follower.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        for (follower in followers)
            follower.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        started = true
        // Pending calls are attached before followers hear onStart, so their subscriptions already
        // exist when the followers start.
        for (subscription in pendingCalls)
            attachSubscription(subscription)
        for (follower in followers)
            follower.onStart()
    }

    override fun onStop() {
        super.onStop()
        started = false
        // Only subscriptions from pending calls end here; those from trackSubscription survive
        // until onDestroy.
        stopSubscriptions.clear()
        for (follower in followers)
            follower.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        for (follower in followers)
            follower.onWindowFocusChanged(hasFocus)
    }
}
