/*
 * Binds a SavedStateRegistry, exposed as controller, to an owner's lifecycle and forwards restore
 * and save calls to it. attach must run while that lifecycle is still INITIALIZED. performRestore
 * calls attach first if it has not run yet, and must itself run before the owner reaches STARTED.
 */
package app.ids

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateRestarter private constructor(
    private val owner: SavedStateRegistryOwner,
) {
    companion object {
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRestarter {
            return SavedStateRestarter(owner)
        }
    }

    /**
     * Set by attach, so that performRestore attaches only the first time.
     */
    private var armed = false

    val controller = SavedStateRegistry()

    fun attach() {
        val lifecycle = owner.lifecycle
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        lifecycle.addObserver(Recreator(owner))
        controller.performAttach(lifecycle)

        armed = true
    }

    fun performRestore(savedState: Bundle?) {

        if (!armed) {
            attach()
        }

        val lifecycle = owner.lifecycle

        // Restoring once the owner is STARTED or later makes check throw IllegalStateException.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }

        controller.performRestore(savedState)
    }

    fun performSave(outBundle: Bundle) {
        controller.performSave(outBundle)
    }
}
