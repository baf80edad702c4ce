/*
 * Singleton that wires every photo source into two parallel pipelines, tagged "main" and "ss".
 * Each pipeline pairs a PhotoProvider with a PhotoStream, and the same six fetcher instances feed
 * both providers. Pause, resume, size and skip calls are forwarded to the matching pair. init must
 * run before getInstance returns anything but null. The engine also acts as
 * PermissionActivityHost: it routes permission requests, activity results and saved state to the
 * helpers through a weakly held Activity.
 */
package app.photo2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import logging.Logger;
import app.onedrive.OneDriveFetcher;
import app.onedrive.OneDriveHelper;
import app.permission2.PermissionHelper;
import app.settings.FeatureGate;
import app.settings.Settings2;

import com.bo.fotoo.engine.fetchers.dropbox.DropboxFetcher2;
import com.bo.fotoo.engine.fetchers.dropbox.DropboxHelper;
import com.bo.fotoo.engine.fetchers.gallery.GalleryFetcher;
import com.bo.fotoo.engine.fetchers.google.GoogleSignInHelper;
import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveFetcher;
import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveHelper;
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosFetcher;
import com.bo.fotoo.engine.fetchers.google.googlephotos.GooglePhotosHelper;
import com.bo.fotoo.engine.fetchers.lan.LanFetcher;
import com.bo.fotoo.engine.fetchers.lan.LanHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class PhotoEngine implements PermissionActivityHost {

    /**
     * Set only by init and null until then.
     */
    private static PhotoEngine instance = null;

    private final PhotoProvider mainProvider;
    private final PhotoProvider screenSaverProvider;
    private final PhotoStream mainStream;
    private final PhotoStream screenSaverStream;
    private final GalleryFetcher galleryFetcher;
    private final DropboxHelper dropboxHelper;
    private final GoogleDriveHelper googleDriveHelper;
    private final GooglePhotosHelper googlePhotosHelper;
    private final LanHelper lanHelper;
    private final OneDriveHelper oneDriveHelper;
    private final GoogleSignInHelper googleSignInHelper;
    /**
     * Weak, so the statically held engine does not keep a finished Activity alive. It is set by
     * setActivity and cleared by clearActivity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Pause flag for the screen-saver pipeline; it is kept apart from paused, which covers the
     * main pipeline.
     */
    private boolean dreamPaused;
    private boolean paused;
    /**
     * Wall-clock time of the last main pause. It stays 0 until the first pause, so
     * shouldResetProvider sees a pause as long as the whole epoch.
     */
    private long pausedAt;
    /**
     * Seeded with false and replays the latest value to each new subscriber; setPaused pushes
     * every real change.
     */
    private final BehaviorSubject<Boolean> pausedSubject = BehaviorSubject.create(false);

    private PhotoEngine(Context context) {
        mainProvider = new PhotoProvider(context.getApplicationContext(), "main");
        screenSaverProvider = new PhotoProvider(context.getApplicationContext(), "ss");

        // local
        galleryFetcher = new GalleryFetcher(context, this);
        // Each fetcher object is registered with both providers, so the two pipelines share that
        // one instance rather than getting a copy each.
        mainProvider.registerFetcher(galleryFetcher);
        screenSaverProvider.registerFetcher(galleryFetcher);

        // dropbox
        dropboxHelper = new DropboxHelper(context);
        DropboxFetcher2 dropboxFetcher = new DropboxFetcher2(dropboxHelper);
        mainProvider.registerFetcher(dropboxFetcher);
        screenSaverProvider.registerFetcher(dropboxFetcher);

        // google
        googleSignInHelper = new GoogleSignInHelper(context, this);
        // The Drive and Photos helpers share the single sign-in helper created just above.
        googleDriveHelper = new GoogleDriveHelper(context, this, googleSignInHelper);
        GoogleDriveFetcher googleDriveFetcher = new GoogleDriveFetcher(googleDriveHelper);
        mainProvider.registerFetcher(googleDriveFetcher);
        screenSaverProvider.registerFetcher(googleDriveFetcher);

        // google photos
        googlePhotosHelper = new GooglePhotosHelper(context, this, googleSignInHelper);
        GooglePhotosFetcher googlePhotosFetcher = new GooglePhotosFetcher(googlePhotosHelper);
        mainProvider.registerFetcher(googlePhotosFetcher);
        screenSaverProvider.registerFetcher(googlePhotosFetcher);

        // lan
        lanHelper = new LanHelper(context, this);
        LanFetcher lanFetcher = new LanFetcher(lanHelper);
        mainProvider.registerFetcher(lanFetcher);
        screenSaverProvider.registerFetcher(lanFetcher);

        // onedrive
        oneDriveHelper = new OneDriveHelper(context, this);
        OneDriveFetcher oneDriveFetcher = new OneDriveFetcher(oneDriveHelper);
        mainProvider.registerFetcher(oneDriveFetcher);
        screenSaverProvider.registerFetcher(oneDriveFetcher);

        // Runs while pausedAt is still 0, so pauseDuration equals the current epoch milliseconds,
        // far above 5 minutes. Both providers are therefore reset at startup unless the order is 1
        // or 6 or auto resume is on.
        if (shouldResetProvider()) {
            mainProvider.reset();
            screenSaverProvider.reset();
        }

        // Streams are built only after every fetcher is registered and any reset is done; resume
        // then sends action 3 to each.
        mainStream = new PhotoStream(mainProvider, "main");
        mainStream.resume();
        screenSaverStream = new PhotoStream(screenSaverProvider, "ss");
        screenSaverStream.resume();
    }

    /**
     * Orders 1 and 6 never reset. Otherwise a reset happens only when auto resume is off and the
     * pause lasted at least 5 * 60 * 1000 = 300000 ms. Example: paused for 6 minutes gives 360000,
     * so it returns true; paused for 4 minutes gives 240000 < 300000, so it returns false.
     */
    private boolean shouldResetProvider() {
        int photoOrder = Settings2.getPhotoOrder().get();
        if (photoOrder == 1 || photoOrder == 6) {
            Logger.debug("FTEngine", "reset not applicable for photo order %d", photoOrder);
            return false;
        }

        boolean autoResume = Settings2.getPhotoOrderAutoResume().get();
        long pauseDuration = System.currentTimeMillis() - pausedAt;
        if (autoResume || pauseDuration < 5 * 60 * 1000) {
            if (autoResume) {
                Logger.debug("FTEngine", "auto resume is on");
            } else {
                Logger.debug("FTEngine", "auto resume is off but pause time not reaching min reset limit: %d ms", pauseDuration);
            }
            return false;
        }

        Logger.debug("FTEngine", "pause duration exceeded reset requirement: should reset");
        return true;
    }

    /**
     * Returns null until init has been called.
     */
    public static PhotoEngine getInstance() {
        return instance;
    }

    /**
     * Replaces any existing engine; a second call builds a new set of providers, fetchers and
     * streams.
     */
    public static void init(Context context) {
        instance = new PhotoEngine(context.getApplicationContext());
    }

    /**
     * Returns true as soon as any element is a Boolean true, and false for a null array or when
     * none is; non-Boolean elements are ignored. Example: [false, true, false] gives true.
     */
    private static Boolean allTrue(Object[] objects) {
        if (objects != null) {
            for (Object object : objects) {
                if (object instanceof Boolean && (boolean) object) {
                    return true;
                }
            }
        }

        return false;
    }


    public void refresh() {
        dropboxHelper.onResume();
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void restartMainStream() {
        mainStream.restartStream();
    }

    /**
     * Repeated values are ignored. Pausing stops the provider before the stream. Resuming resets
     * the screen-saver provider every time, without the shouldResetProvider check that setPaused
     * applies to the main pipeline.
     */
    public void setDreamPaused(boolean dreamPaused) {
        if (this.dreamPaused == dreamPaused) return;
        Logger.debug("FTEngine", "set dream paused: %s", dreamPaused);
        this.dreamPaused = dreamPaused;
        if (this.dreamPaused) {
            screenSaverProvider.onPause();
            screenSaverStream.pause();
        } else {
            screenSaverProvider.reset();
            screenSaverProvider.onResume();
            screenSaverStream.resume();
        }
    }

    public void setScreenSaverSize(int width, int height) {
        screenSaverProvider.setSurfaceSize(width, height);
    }

    public void setOrder(int order) {
        mainProvider.setMaxTextureSize(order);
        screenSaverProvider.setMaxTextureSize(order);
    }

    /**
     * Acts only on a real change, so pausedAt is stamped once per pause. pausedSubject is notified
     * before the provider and stream are touched. On resume, the reset check measures from the
     * pausedAt of this same pause.
     */
    public void setPaused(boolean paused) {
        if (this.paused == paused) return;
        Logger.debug("FTEngine", "set paused: %s", paused);
        this.paused = paused;
        pausedSubject.onNext(paused);
        if (this.paused) {
            pausedAt = System.currentTimeMillis();
            mainProvider.onPause();
            mainStream.pause();
        } else {
            if (shouldResetProvider()) {
                Logger.debug("FTEngine", "pause duration exceeded reset requirement: resetting provider");
                mainProvider.reset();
            }
            mainProvider.onResume();
            mainStream.resume();
        }
    }

    public void setMainSize(int width, int height) {
        mainProvider.setSurfaceSize(width, height);
    }

    public void skipScreenSaver() {
        screenSaverStream.requestNext();
    }

    public void retryScreenSaver() {
        screenSaverStream.retryStream();
    }

    public void skipMain() {
        mainStream.requestNext();
    }

    public void retryMain() {
        mainStream.retryStream();
    }

    /**
     * Clears the reference only if it still points at this activity, so a late call from an old
     * activity does not drop a newer one.
     */
    public void clearActivity(Activity activity) {
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }

    @Override
    public boolean handlePermissionResult(String[] permissions, int[] grantResults) {
        Activity activity = getActivity();
        return activity != null && PermissionHelper.onPermissionsResult(
                activity, permissions, grantResults);
    }

    @Override
    public void dispatchPermissionResult(int requestCode, String[] permissions, int provider) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            PermissionHelper.requestPermissions(activity, requestCode, permissions, provider);
        }
    }

    @Override
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Combines six switches (the gallery setting, the Dropbox, Drive and Photos link states, the
     * LAN setting and the feature gate) and emits true while any of them is true. combineLatest
     * emits nothing until every one of them has emitted at least once.
     */
    public Observable<Boolean> hasPendingPhotos() {
        List<Observable<Boolean>> observables = new ArrayList<>();
        observables.add(Settings2.getGallery().asObservable());
        observables.add(dropboxHelper.observeLinked());
        observables.add(googleDriveHelper.observeLinked());
        observables.add(googlePhotosHelper.observeLinked());
        observables.add(Settings2.getLan().asObservable());
        observables.add(FeatureGate.getEnabled().asObservable());
        return Observable.combineLatest(observables, PhotoEngine::allTrue);
    }

    /**
     * Applies a floor to the stored limit: 500 MB while Google Photos is linked, 50 MB otherwise,
     * and larger values pass through. Example: a setting of 200 returns 500 with Photos linked and
     * 200 without.
     */
    public int getCacheSizeMb() {
        int cacheSize = Settings2.getCacheLimit().get();

        if (googlePhotosHelper.isLinked()) {
            if (cacheSize < 500) {
                cacheSize = 500;
                Logger.debug("FTEngine", "cache limit below min (google photos): overwrite to %d MB",
                        cacheSize);
            }
        } else {
            if (cacheSize < 50) {
                cacheSize = 50;
                Logger.debug("FTEngine", "cache limit below min: overwrite to %d MB", cacheSize);
            }
        }

        Logger.debug("FTEngine", "get cache size: %d MB", cacheSize);
        return cacheSize;
    }

    public PhotoStream getScreenSaverStream() {
        return screenSaverStream;
    }

    public DropboxHelper getDropboxHelper() {
        return dropboxHelper;
    }

    public GoogleDriveHelper getGoogleDriveHelper() {
        return googleDriveHelper;
    }

    public GooglePhotosHelper getGooglePhotosHelper() {
        return googlePhotosHelper;
    }

    public LanHelper getLanHelper() {
        return lanHelper;
    }

    public OneDriveHelper getOneDriveHelper() {
        return oneDriveHelper;
    }

    public PhotoStream getMainStream() {
        return mainStream;
    }

    /**
     * Checks the same six switches as hasPendingPhotos, so the result ranges from 0 to 6.
     */
    public int countSources() {
        int count = 0;
        if (Settings2.getGallery().get()) count++;
        if (dropboxHelper.isLinked()) count++;
        if (googleDriveHelper.isLinked()) count++;
        if (googlePhotosHelper.isLinked()) count++;
        if (Settings2.getLan().get()) count++;
        if (FeatureGate.getEnabled().get()) count++;
        return count;
    }

    /**
     * Uses the same checks as countSources but stops at the first true one; it equals
     * countSources() > 0.
     */
    public boolean hasSources() {
        return Settings2.getGallery().get() ||
                dropboxHelper.isLinked() ||
                googleDriveHelper.isLinked() ||
                googlePhotosHelper.isLinked() ||
                Settings2.getLan().get() ||
                FeatureGate.getEnabled().get();
    }

    public boolean isDreamPaused() {
        return dreamPaused;
    }

    public boolean isPaused() {
        return paused;
    }

    public Observable<Boolean> isPausedObservable() {
        return pausedSubject.asObservable();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Drive gets the first claim on the result; Photos sees it only when Drive returns false.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (googleDriveHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        googlePhotosHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Destroys the main provider, then resets the stream's timing state. Reset leaves running
     * false, so actions yield no photos until a resume action is processed.
     */
    public void startMain() {
        mainProvider.onDestroy();
        mainStream.reset();
    }

    public void startScreenSaver() {
        screenSaverProvider.onDestroy();
        screenSaverStream.reset();
    }

    /**
     * Every permission result goes to all three receivers: the gallery fetcher and both Google
     * helpers.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        galleryFetcher.onPermissionResult(requestCode, permissions, grantResults);
        googleDriveHelper.onPermissionResult(requestCode, permissions, grantResults);
        googlePhotosHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Only the Dropbox, Drive and Photos helpers take part in state restore; saveState writes the
     * same three.
     */
    public void restoreState(Bundle bundle) {
        dropboxHelper.restoreState(bundle);
        googleDriveHelper.restoreState(bundle);
        googlePhotosHelper.restoreState(bundle);
    }

    public void saveState(Bundle bundle) {
        dropboxHelper.saveState(bundle);
        googleDriveHelper.saveState(bundle);
        googlePhotosHelper.saveState(bundle);
    }
}
