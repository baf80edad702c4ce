/*
 * Declares the callbacks that FollowableActivity forwards to each registered follower in
 * registration order, usually after the activity's own super call.
 */
package app.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

/**
 * Receives the lifecycle callbacks of a {@link FollowableActivity}.
 *
 */
interface ActivityFollower {
    fun onSaveInstanceState(outState: Bundle)

    fun onDestroy()

    fun onResume()

    fun onPause()

    fun onStart()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onStop()

    fun onConfigurationChanged(newConfig: Configuration)

    /**
     * A true return marks the key as consumed, but the remaining followers still receive it.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    fun onWindowFocusChanged(hasFocus: Boolean)

    fun onPostCreate(savedInstanceState: Bundle?)

    /**
     * Every follower is asked on a back press, and if any returns true the activity skips its
     * default back handling.
     */
    fun handlesBackPress(): Boolean

    fun onRestoreInstanceState(savedInstanceState: Bundle)
}
