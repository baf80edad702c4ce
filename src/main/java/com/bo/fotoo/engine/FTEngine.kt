/*
 * Holds one process-wide engine that feeds the same six photo sources into two PhotoProvider
 * instances: one tagged "main" for app screens and one tagged "ss" for dream services. It also
 * routes activity results, permission results and saved state to the fetchers that handle them. A
 * lifecycle owner calls attachUi to get a UiComponent whose commands reach its provider only while
 * that owner is the active one of its kind; release detaches it again. Each provider has its own
 * paused flag, and resuming the main provider may first restart it, depending on photo order, auto
 * resume and how long it was paused. init must run before get, and the current activity is held
 * weakly for permission requests and activity starts.
 */
package com.bo.fotoo.engine

import L9.e_2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bo.fotoo.engine.fetchers.google.GoogleClient
import dream.BaseDreamService
import dreamsource.DreamFetcher
import dreamsource.DreamSourceAdapter
import googlephotos.GooglePhotosFetcher
import googlephotos.GooglePhotosSourceAdapter
import java.lang.ref.WeakReference
import local.LocalFetcher
import local.LocalSourceAdapter
import log.Logger
import model.Photo
import permission.PermissionHelper
import photo.PhotoFetcher
import photo.PhotoSourceAdapter
import prefs.Prefs
import prefs.SourcePrefs
import provider.ActivityHost
import provider.PhotoProvider
import r8.m_2
import remote.RemoteFetcher
import remote.RemoteSourceAdapter
import source.PhotoSource
import storage.StorageProvider

/**
 * Implements ActivityHost so the fetchers built with `this` can request permissions and start
 * activities through whichever activity was last passed to setActivity.
 */
class FTEngine private constructor(context: Context) : ActivityHost {

    /**
     * Wall-clock millis of the last pause of the main provider; stays 0 until the first pause and
     * is read by shouldResetOnResume to measure pause length.
     */
    private var pausedSince = 0L
    /**
     * Weak so the process-long engine does not keep a destroyed activity alive; null when none was
     * set or it was cleared.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Tracks the main provider, while dreamPaused tracks the dream provider; both start false, so
     * a first setPaused(false) does nothing.
     */
    private var paused = false
    private var dreamPaused = false

    private val storageProvider = StorageProvider(context, this)
    val localSource = LocalFetcher(context)
    val remoteSource = RemoteFetcher(context, this)
    val dreamSource = DreamFetcher(context, this)
    /**
     * One GoogleClient instance is shared by photoSource and googleSource.
     */
    private val googleFetcher = GoogleClient(context, this)
    val photoSource = PhotoFetcher(context, this, googleFetcher)
    val googleSource = GooglePhotosFetcher(context, this, googleFetcher)

    private val mainProvider = PhotoProvider(
        context.applicationContext, "main"
    )
    private val dreamProvider = PhotoProvider(
        context.applicationContext, "ss"
    )

    /**
     * Every attached component in attach order; the isActive checks of both subclasses scan it,
     * and detachUi removes from it.
     */
    private val components = mutableListOf<UiOwner>()

    init {
        // The very same source objects go into both providers, so app and dream playback draw from
        // shared fetchers and shared storage.
        for (source in listOf<PhotoSource>(
            storageProvider,
            LocalSourceAdapter(localSource),
            PhotoSourceAdapter(photoSource),
            GooglePhotosSourceAdapter(googleSource),
            RemoteSourceAdapter(remoteSource),
            DreamSourceAdapter(dreamSource)
        )) {
            mainProvider.addSource(source)
            dreamProvider.addSource(source)
        }
        // pausedSince is still 0 here, so only the photo order and auto resume settings decide
        if (shouldResetOnResume()) {
            mainProvider.restart()
            dreamProvider.restart()
        }
    }

    companion object {

        /**
         * lateinit, so calling get before init throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: FTEngine

        @JvmStatic
        fun get(): FTEngine {
            return instance
        }

        fun init(context: Context) {
            // Calling init again replaces the instance with a new engine; callers that already
            // hold the old one keep using it.
            instance = FTEngine(context.applicationContext)
        }
    }

    // Emits whether any photo source is enabled
    private val activeState: e_2<Boolean>
        get() = e_2.h(
            listOf(
                Prefs.storageEnabled().observe(),
                localSource.observeEnabled(),
                photoSource.observeEnabled(),
                googleSource.observeEnabled(),
                Prefs.remoteEnabled().observe(),
                SourcePrefs.dreamSourceEnabled().observe()
            )
        ) { values -> values?.any { it is Boolean && it } ?: false }.x()

    /**
     * Counts enabled sources, from 0 to 6; for example storage and Google Photos enabled gives 2.
     * The !! reads throw if a pref yields null.
     */
    val activeCount: Int
        get() {
            var count = 0
            if (Prefs.storageEnabled().get()!!) count++
            if (localSource.isEnabled()) count++
            if (photoSource.isEnabled()) count++
            if (googleSource.isEnabled()) count++
            if (Prefs.remoteEnabled().get()!!) count++
            if (SourcePrefs.dreamSourceEnabled().get()!!) count++
            return count
        }
    /**
     * Same six checks as activeCount but short-circuiting, so it is true exactly when activeCount
     * would be above 0; UIs see it as isEngineReady.
     */
    private val isEngineNeeded: Boolean
        get() = Prefs.storageEnabled().get()!! || (localSource.isEnabled()) ||
                (photoSource.isEnabled()) ||
                (googleSource.isEnabled()) ||
                Prefs.remoteEnabled().get()!! || SourcePrefs.dreamSourceEnabled().get()!!

    /**
     * Cache limit in MB with a floor of 500 when Google Photos is enabled and 50 otherwise. A
     * stored 100 becomes 500 with Google Photos on and stays 100 with it off; a stored 20 becomes
     * 50 with it off.
     */
    val cacheLimitMb: Int
        get() {
            var limitMb = Prefs.cacheLimit().get()!!

            // Values already at or above the floor pass through unchanged in either branch.
            if (googleSource.isEnabled() && limitMb < 500) {
                Logger.debug(
                    "FTEngine",
                    "cache limit below min (google photos): overwrite to 500 MB"
                )
                limitMb = 500

            } else if (limitMb < 50) {
                Logger.debug(
                    "FTEngine",
                    "cache limit below min: overwrite to 50 MB"
                )
                limitMb = 50
            }
            Logger.debug("FTEngine", "get cache size: $limitMb MB")
            return limitMb
        }

    /**
     * photoSource gets the first chance; when it returns true the result counts as handled and
     * googleSource never sees it.
     */
    fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        if (photoSource.onActivityResult(requestCode, resultCode, data)) return

        googleSource.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        // Unlike activity results, all three handlers receive every permission result, in this
        // order.
        storageProvider.onRequestPermissionsResult(requestCode, permissions, grantResults)
        photoSource.onRequestPermissionsResult(requestCode, permissions, grantResults)
        googleSource.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The same three fetchers read here as write in saveState, each from the shared Bundle.
     */
    fun restoreState(savedInstanceState: Bundle) {
        localSource.restoreState(savedInstanceState)
        photoSource.restoreState(savedInstanceState)
        googleSource.restoreState(savedInstanceState)
    }

    fun saveState(outState: Bundle) {
        localSource.saveState(outState)
        photoSource.saveState(outState)
        googleSource.saveState(outState)
    }

    /**
     * Only localSource is notified on destroy.
     */
    fun onDestroy() {
        localSource.onDestroy()
    }

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /**
     * Identity check, so a finishing activity does not clear a newer one that already replaced it
     * through setActivity.
     */
    fun clearActivity(activity: Activity) {
        if (activityRef?.get() === activity) activityRef = null
    }

    /**
     * Returns false when no activity is held; otherwise returns PermissionHelper's answer.
     */
    override fun onPermissionResult(permissions: Array<String>, grantResults: IntArray): Boolean {
        val activity = getActivity() ?: return false

        return PermissionHelper.handleResult(activity, permissions, grantResults)
    }

    /**
     * The request is dropped silently when no activity is held or it is finishing.
     */
    override fun requestPermissions(requestCode: Int, permissions: Array<String>, code: Int) {
        val activity = getActivity() ?: return

        if (!activity.isFinishing) PermissionHelper.request(activity, requestCode, permissions, code)
    }

    override fun getActivity(): Activity? {
        return activityRef?.get()
    }

    /**
     * A BaseDreamService owner gets a component driving dreamProvider and dreamPaused; any other
     * owner drives mainProvider and paused. The caller gets the gated control wrapper, not the
     * component itself.
     */
    fun attachUi(ui: LifecycleOwner): UiComponent {
        Logger.info("FTEngine", "attach ui: $ui")

        val attached = if (ui is BaseDreamService)
            DreamAttachedUi(this, ui)
        else
            AppAttachedUi(this, ui)

        components.add(attached)

        return attached.control
    }

    /**
     * Removes every component whose owner is this exact object; the log line appears only if
     * something was removed. Called from control.release.
     */
    fun detachUi(ui: LifecycleOwner) {
        if (components.removeAll { it.ui === ui })
            Logger.info("FTEngine", "detach ui: $ui")
    }

    /**
     * Like requestPermissions, the start is dropped when no activity is held or it is finishing.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        val activity = getActivity() ?: return

        if (!activity.isFinishing) activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Acts only on a change of state. Unpausing always restarts and then resumes the dream
     * provider, whereas the main provider restarts only when shouldResetOnResume says so.
     */
    private fun setDreamPaused(paused: Boolean) {
        if (dreamPaused != paused) {
            Logger.debug("FTEngine", "set dream paused: $paused")
            dreamPaused = paused

            if (paused) {
                dreamProvider.pause()
            } else {
                dreamProvider.restart()
                dreamProvider.resume()
            }
        }
    }

    /**
     * Pausing stamps pausedSince so the later unpause can measure the pause. When a restart is
     * needed, it runs before resume.
     */
    private fun setPaused(paused: Boolean) {
        if (this.paused != paused) {
            Logger.debug("FTEngine", "set paused: %s", paused)

            this.paused = paused

            if (paused) {
                pausedSince = System.currentTimeMillis()
                mainProvider.pause()
            } else {
                if (shouldResetOnResume()) {
                    Logger.debug(
                        "FTEngine",
                        "pause duration exceeded reset requirement: resetting provider"
                    )
                    mainProvider.restart()
                }
                mainProvider.resume()
            }
        }
    }

    /**
     * Decides whether the main provider starts over. Photo order 1 or 6 always gives false.
     * Otherwise it gives true only when auto resume is off and the pause lasted at least 300000
     * ms: paused for 6 minutes gives 360000, so restart; 4 minutes gives 240000, so no restart.
     */
    private fun shouldResetOnResume(): Boolean {
        val order = Prefs.photoOrder().get()!!
        // These photo orders are never reset
        if (order == 1 || order == 6) {
            Logger.debug(
                "FTEngine",
                "reset not applicable for photo order %d", order
            )
            return false
        }

        val autoResume = Prefs.autoResume().get()!!
        val pauseElapsed = System.currentTimeMillis() - pausedSince

        // Reset after at least 5 minutes of pause
        if (!autoResume && pauseElapsed >= 300000L) {
            Logger.debug(
                "FTEngine",
                "pause duration exceeded reset requirement: should reset"
            )
            return true
        } else {
            if (autoResume)
                Logger.debug("FTEngine", "auto resume is on")
            else
                Logger.debug(
                    "FTEngine",
                    "auto resume is off but pause time not reaching min reset limit: %d ms",
                    pauseElapsed
                )
            return false
        }
    }

    /**
     * Binds one lifecycle owner to one provider. It tracks whether the owner is started and
     * implements UiComponent mostly by forwarding to the provider; subclasses supply isActive and
     * the paused state.
     */
    private abstract class BaseAttachedUiComponent(
        protected val logTag: String, protected val engine: FTEngine,
        private val provider: PhotoProvider, final override val ui: LifecycleOwner,
    ) : UiOwner, UiComponent {

        /**
         * True between the owner's onStart and onStop; sibling components read it when deciding
         * which one is active.
         */
        protected var started = false

        protected abstract val isActive: Boolean
        /**
         * Added in init and removed in control.release.
         */
        private val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Logger.info(logTag, "Lifecycle: started ($ui)")
                started = true
            }

            override fun onStop(owner: LifecycleOwner) {
                Logger.info(logTag, "Lifecycle: stopped ($ui)")
                started = false
            }
        }

        // Forwards calls to this component only while it is the active one of its kind
        open val control: UiComponent = object : UiComponent {
            // Reads such as activeState are forwarded without the isActive gate; only the commands
            // below are gated.
            override val activeState: e_2<Boolean>
                get() = this@BaseAttachedUiComponent.activeState

            override fun setSurfaceSize(width: Int, height: Int) {
                if (isActive) {
                    Logger.info(
                        logTag, "set surface size: ${width}x${height} ($ui)"
                    )
                    this@BaseAttachedUiComponent.setSurfaceSize(width, height)
                } else {
                    Logger.warn(
                        logTag, "set surface size error: component not active {$ui)"
                    )
                }
            }

            override fun setMaxTextureSize(size: Int) {
                if (isActive) {
                    Logger.info(
                        logTag, "set max tex size: $size ($ui)"
                    )
                    this@BaseAttachedUiComponent.setMaxTextureSize(size)
                } else {
                    Logger.warn(
                        logTag, "set max tex size error: component not active {$ui)"
                    )
                }
            }

            override fun setPausedState(state: Boolean) {
                if (isActive) {
                    Logger.info(
                        logTag, "set paused: $state ($ui)"
                    )
                    this@BaseAttachedUiComponent.setPausedState(state)
                } else {
                    Logger.warn(
                        logTag, "set paused error: component not active {$ui)"
                    )
                }
            }

            override fun reset() {
                if (isActive) {
                    Logger.info(logTag, "reset ($ui)")
                    this@BaseAttachedUiComponent.reset()
                } else {
                    Logger.warn(logTag, "reset error: component not active ($ui)")
                }
            }

            override fun restart() {
                if (isActive) {
                    Logger.info(logTag, "restart ($ui)")
                    this@BaseAttachedUiComponent.restart()
                } else {
                    Logger.warn(
                        logTag, "restart error: component not active {$ui)"
                    )
                }
            }

            // Not gated by isActive. It runs the component's release, stops observing the
            // lifecycle and drops the component from the engine list, so later isActive checks no
            // longer see it.
            override fun release() {
                Logger.info(logTag, "releasing ($ui)")

                this@BaseAttachedUiComponent.release()
                ui.lifecycle.removeObserver(lifecycleObserver)
                engine.detachUi(ui)
            }

            override val isPausedState: Boolean
                get() = this@BaseAttachedUiComponent.isPausedState

            override val isEngineReady: Boolean
                get() = this@BaseAttachedUiComponent.isEngineReady

            override val frames: e_2<Photo>
                get() = this@BaseAttachedUiComponent.frames

            override val activeCount: Int
                get() = this@BaseAttachedUiComponent.activeCount

            override fun next(): e_2<Photo> {
                return this@BaseAttachedUiComponent.next()
            }
        }

        /**
         * Runs after lifecycleObserver and control are initialised. A lifecycle observer added to
         * an owner that is already started receives onStart at once, so started is correct from
         * the start.
         */
        init {
            Logger.info(logTag, "subscribing to lifecycle events ($ui)")
            ui.lifecycle.addObserver(lifecycleObserver)
        }

        override val activeState: e_2<Boolean>
            get() {
                // Each read calls the engine getter again, which builds the combined stream anew.
                return engine.activeState
            }

        override val isEngineReady: Boolean
            get() {
                return engine.isEngineNeeded
            }

        override val activeCount: Int
            get() {
                return engine.activeCount
            }

        /**
         * next and frames go straight to this component's provider without any gate.
         */
        override fun next(): e_2<Photo> {
            return provider.next()
        }

        override val frames: e_2<Photo>
            get() {
                return provider.current()
            }

        override fun setSurfaceSize(width: Int, height: Int) {
            provider.setSurfaceSize(width, height)
        }

        override fun setMaxTextureSize(size: Int) {
            provider.setMaxTextureSize(size)
        }

        override fun reset() {
            provider.reset()
        }

        override fun restart() {
            provider.restart()
        }

        /**
         * Empty in the base, and neither subclass overrides it.
         */
        override fun release() {}
    }

    private class AppAttachedUi(engine: FTEngine, app: LifecycleOwner) :
        BaseAttachedUiComponent("AttachedApp", engine, engine.mainProvider, app) {

        // The first started app component is active, otherwise the last one
        override val isActive: Boolean
            get() {
                // Keeps only the app components, in attach order. This one is active if it is the
                // first started one, or, when none is started, the last attached. Attach A then B:
                // if only B is started, B is active; if neither is started, B is active too.
                val attached = (m_2.z(engine.components) as Iterable<*>).filterIsInstance<AppAttachedUi>()
                return this === (attached.firstOrNull { it.started } ?: attached.last())
            }

        override val isPausedState: Boolean
            get() = engine.paused

        /**
         * All app components share the single engine.paused flag, so whichever one is active
         * pauses or resumes playback for all.
         */
        override fun setPausedState(state: Boolean) {
            engine.setPaused(state)
        }
    }

    private class DreamAttachedUi(engine: FTEngine, dream: BaseDreamService) :
        BaseAttachedUiComponent("AttachedDream", engine, engine.dreamProvider, dream) {

        // The first started dream component is active, otherwise the last one
        override val isActive: Boolean
            get() {
                // Same rule as for app components, applied to dream components only, so the two
                // kinds never block each other.
                val attached = (m_2.z(engine.components) as Iterable<*>).filterIsInstance<DreamAttachedUi>()
                return this === (attached.firstOrNull { it.started } ?: attached.last())
            }

        override val isPausedState: Boolean
            get() = engine.dreamPaused

        /**
         * Shares engine.dreamPaused across every dream component.
         */
        override fun setPausedState(state: Boolean) {
            engine.setDreamPaused(state)
        }
    }

    /**
     * Contract that attachUi returns: the commands are gated by the active-component rule, while
     * the values are read through directly.
     */
    interface UiComponent {
        val activeState: e_2<Boolean>

        fun setSurfaceSize(width: Int, height: Int)

        fun setMaxTextureSize(size: Int)

        fun setPausedState(state: Boolean)

        fun reset()

        fun restart()

        fun release()

        val isPausedState: Boolean
        val isEngineReady: Boolean
        val frames: e_2<Photo>
        val activeCount: Int
        fun next(): e_2<Photo>
    }

    /**
     * Exposes each component's owner so detachUi can match components by identity.
     */
    private interface UiOwner {
        val ui: LifecycleOwner
    }
}
