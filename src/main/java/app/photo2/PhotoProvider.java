/*
 * Turns photo descriptors supplied by registered fetchers into display-ready photos, each with a
 * full bitmap sized to the screen and a blurred, tinted background bitmap. A prefetch pipeline
 * pulls descriptors from the enabled fetchers into the lanbeTo queue in the background. emitPhotos
 * polls that queue, skips unsuitable entries, loads one photo, and records the shown descriptor in
 * a bounded history that loadPreviousPhoto walks backwards. Activity lifecycle calls (onPause,
 * onResume, onDestroy, reset) stop, restart or clear this shared state, and surface and texture
 * sizes set beforehand limit how large loaded bitmaps may be.
 */
package app.photo2;

import android.animation.ArgbEvaluator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.exifinterface.media.ExifInterface;

import app.alarm.ExifDateParser;
import app.facedetect.PaddingDetector;
import logging.Logger;
import app.settings.FeatureGate;
import app.settings.Settings2;
import app.subscriber.Subscribers;
import util.BitmapLoader;
import util.DateFormatter;
import util.DisplayUtil;

import com.bo.fotoo.engine.exceptions.LoadPhotoException;
import com.bo.fotoo.engine.exceptions.NoPhotoException;
import com.bo.fotoo.engine.reversegeocoding.BigDataCloudReverseGeocodingService;
import com.bo.fotoo.engine.reversegeocoding.GoogleReverseGeocodingService;
import com.bo.fotoo.engine.reversegeocoding.OpenStreetMapReverseGeocodingService;
import com.bo.fotoo.engine.reversegeocoding.ReverseGeocodingService;
import com.bo.fotoo.ui.slideshow.GlUtil;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import lanbeto.IndexStatus;
import lanbeto.PhotoFetcher;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotoProvider {
    /**
     * Log tag that includes the constructor's prefix, so each instance's messages can be told
     * apart.
     */
    private final String tag;
    private final Context context;
    /**
     * Fetchers keyed by the descriptor class they produce; fetchPreviousPhoto looks them up by a
     * descriptor's exact runtime class, and every access is synchronized on the map.
     */
    private final Map<Class<? extends PhotoDescriptor>, PhotoFetcher<? extends PhotoDescriptor>> fetchers;
    private final LanbeTo lanbeTo;
    private final List<ReverseGeocodingService> geocodingServices;
    /**
     * Counts every loadPhoto call that got past bitmap loading and reaches its end, and is
     * reported to the crash reporter after each load.
     */
    private final AtomicInteger loadCount = new AtomicInteger();
    /**
     * Descriptors already shown, oldest first, capped at 100 entries; guarded by synchronizing on
     * the list itself.
     */
    private final LinkedList<PhotoDescriptor> historyQueue;
    private final Random random;
    private final CompositeSubscription disposables;
    /**
     * Descriptor of the photo currently shown; emitPhotos uses it to avoid showing the same path
     * twice in a row.
     */
    private volatile PhotoDescriptor previousPhoto;
    private volatile PaddingDetector faceDetector;
    /**
     * Current prefetch run; once it finishes or is unsubscribed, ensurePrefetching builds a new
     * one.
     */
    private volatile Subscription prefetchSubscription;
    /**
     * True until the first photo has been emitted, which triggers the blurred-then-sharp intro;
     * onDestroy sets it back to true.
     */
    private volatile boolean firstLaunch = true;
    /**
     * Sharp photo kept when the subscriber left during the launch intro; the next emitPhotos call
     * emits it instead of polling.
     */
    private volatile Photo recoveryPhoto;
    /**
     * Upper bound for a bitmap's longest side, used until setMaxTextureSize supplies the real GL
     * limit.
     */
    private volatile int maxTextureSize = 4096;
    /**
     * Surface dimensions stay 0 until setSurfaceSize is called, and computeMaxBitmapSize ignores
     * them while either one is 0.
     */
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;

    PhotoProvider(Context context, String prefix) {
        tag = "FTPhotoProvider[" + prefix + "]";
        this.context = context;
        this.fetchers = new HashMap<>();
        this.lanbeTo = new LanbeTo(context, prefix);
        this.historyQueue = new LinkedList<>();
        this.random = new Random();
        this.disposables = new CompositeSubscription();
        this.geocodingServices = new ArrayList<>();
        // Reverse-geocoding services are tried in this order, and the first non-empty address
        // wins.
        geocodingServices.add(new GoogleReverseGeocodingService(context));
        geocodingServices.add(new OpenStreetMapReverseGeocodingService());
        geocodingServices.add(new BigDataCloudReverseGeocodingService());
    }

    /**
     * Resets the launch state so the next subscription shows the blurred intro again, and releases
     * the face detector under the same lock detectFace uses.
     */
    void onDestroy() {
        Logger.debug(tag, "on destroy");
        firstLaunch = true;
        recoveryPhoto = null;
        previousPhoto = null;
        // Clearing the composite unsubscribes the running prefetch, so a later ensurePrefetching
        // starts a fresh one.
        disposables.clear();
        if (faceDetector != null) {
            synchronized (this) {
                if (faceDetector != null) {
                    faceDetector.release();
                    faceDetector = null;
                }
            }
        }
    }

    void onPause() {
        Logger.debug(tag, "on pause");
        // Stops prefetching while paused; onResume restarts it.
        disposables.clear();
    }

    void onResume() {
        Logger.debug(tag, "on resume");
        ensurePrefetching();
    }

    Observable<Photo> observePhotos() {
        // Each subscription runs emitPhotos once on an IO thread and emits one photo, or two
        // during the launch intro, then completes or fails.
        return Observable.<Photo>create(this::emitPhotos).subscribeOn(Schedulers.io());
    }

    void reset() {
        Logger.debug(tag, "reset");
        // Cleared so the first photo after a reset is not skipped as a repeat of the one shown
        // before.
        previousPhoto = null;


        if (prefetchSubscription != null && !prefetchSubscription.isUnsubscribed()) {
            prefetchSubscription.unsubscribe();
        }

        // Queued descriptors are dropped, and each fetcher is asked to refill, so the next photos
        // come from fresh fetches.
        lanbeTo.clear();

        synchronized (fetchers) {
            for (PhotoFetcher<? extends PhotoDescriptor> fetcher : fetchers.values()) {
                fetcher.markRefillNow();
            }
        }
    }

    void setMaxTextureSize(int maxTextureSize) {
        Logger.debug(tag, "set max texture size: %d", maxTextureSize);
        this.maxTextureSize = maxTextureSize;
    }

    void setSurfaceSize(int width, int height) {
        Logger.debug(tag, "set surface size: %dx%d", width, height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    void registerFetcher(PhotoFetcher<? extends PhotoDescriptor> fetcher) {
        synchronized (fetchers) {
            // A second fetcher for the same descriptor class replaces the first.
            fetchers.put(fetcher.getPhotoClass(), fetcher);
        }
    }

    boolean hasRecoveryPhoto() {
        return recoveryPhoto != null;
    }

    private void emitPhotos(Subscriber<? super Photo> e) {
        if (recoveryPhoto != null) {
            Logger.debug(tag, "first photo (recovery) detected, emit recovery photo");
            e.onNext(recoveryPhoto);
            e.onCompleted();
            recoveryPhoto = null;
            return;
        }

        // Called before polling, after the recovery check, so a recovery emission never touches
        // the queue.
        lanbeTo.restore();

        Logger.debug(tag, "start polling photo descriptor");
        PhotoDescriptor d = null;
        while (true) {
            // Called on every pass so a prefetch run that finished, for example because the queue
            // already held five entries, is rebuilt while we wait.
            ensurePrefetching();

            try {
                // Waits up to 5 seconds; a null result means nothing arrived in time and ends the
                // subscription with NoPhotoException.
                d = lanbeTo.poll(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
            }

            if (e.isUnsubscribed()) {
                return;
            }

            if (d == null) {
                e.onError(new NoPhotoException());
                return;
            }

            if (!d.isPlayable()) {
                continue;
            }

            // skip the photo that is currently shown
            if (previousPhoto != null && !TextUtils.isEmpty(previousPhoto.path) && previousPhoto.path.equals(d.path)) {
                continue;
            }

            // With orientation matching off, the first playable, non-repeated descriptor is taken.
            if (!Settings2.getMatchPhotoOrientation()) {
                break;
            }

            int photoOrientation = BitmapLoader.getPhotoOrientation(d.path, d.rotation);
            int displayOrientation = context.getResources().getConfiguration().orientation;
            // An orientation of 0 is accepted for any display orientation; otherwise a landscape
            // photo on a portrait display, for example, is skipped and polling continues.
            if (photoOrientation == 0 || photoOrientation == displayOrientation) {
                break;
            }

            Logger.debug(tag, "orientation unmatched: display=%d, photo=%d", displayOrientation, photoOrientation);
        }

        // Exceptions thrown by loadPhoto, such as LoadPhotoException, leave this method and reach
        // the subscriber as an error.
        Photo p = loadPhoto(d);

        if (previousPhoto != null) {
            synchronized (historyQueue) {
                // Keeps at most 100 entries: when full, the oldest is dropped before the outgoing
                // photo is appended.
                if (historyQueue.size() >= 100) {
                    historyQueue.removeFirst();
                }
                historyQueue.add(previousPhoto);
            }
        }
        previousPhoto = d;

        if (!firstLaunch) {
            e.onNext(p);
        } else {
            firstLaunch = false;

            // on launch, emit a blurred version first and the original one shortly after
            Bitmap thumbnail = p.thumbnail;
            Bitmap fullBitmap = p.fullBitmap;
            // The full bitmap is copied so the first photo carries its own bitmap, apart from the
            // one p emits later.
            Bitmap originBitmap = fullBitmap != null ? fullBitmap.copy(fullBitmap.getConfig(), false) : null;
            Logger.debug(tag, "creating blurred photo for launch");
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int sampleSize = GlUtil.calculateSampleSize(dm.widthPixels, dm.heightPixels);
            // The thumbnail is shrunk by the display-based sample size before blurring, which
            // keeps the blur on a small bitmap; radius 10 gives a softer intro frame than the
            // background blur in loadPhoto.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth() / sampleSize, thumbnail.getHeight() / sampleSize, false);
            Bitmap blurredBitmap = GlUtil.blurBitmap(context, scaledBitmap, 10, false);
            Photo firstPhoto = new Photo(p.id, p.title, blurredBitmap, originBitmap);

            // Face focus data is carried over so the blurred frame is framed like the sharp one
            // that replaces it.
            if (p.selected) {
                firstPhoto.selected = true;
                firstPhoto.scaleX = p.scaleX;
                firstPhoto.scaleY = p.scaleY;
            }

            e.onNext(firstPhoto);


            Logger.debug(tag, "replace with original bitmap in 5s");
            try {
                // Keeps the blurred frame on screen for 3 seconds; an interrupt just ends the wait
                // early.
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }

            // If e.isUnsubscribed() is true after the wait, the unblurred photo is kept as recoveryPhoto. The
            // next emitPhotos call emits it directly without a blurred intro, because firstLaunch
            // is already false.
            if (e.isUnsubscribed()) {
                Logger.debug(tag, "unsubscribed before original bitmap, restoring to re-emit upon next subscribe");
                recoveryPhoto = p;
                return;
            }

            e.onNext(p);
        }
        logMemoryUsage();
        e.onCompleted();
    }

    private Photo loadPhoto(PhotoDescriptor d) {
        // The decode size is capped by the display, surface and texture limits; a failed decode
        // aborts the load with LoadPhotoException.
        int maxSize = computeMaxBitmapSize();
        Bitmap fullBitmap = BitmapLoader.loadBitmap(d.path, d.rotation, maxSize);
        if (fullBitmap == null) {
            throw new LoadPhotoException(d);
        }

        Bitmap.Config config = fullBitmap.getConfig();
        // A bitmap without a known config is redrawn into a new ARGB_8888 bitmap so later copies
        // have a concrete config; the source is recycled once drawn.
        if (config == null) {
            Bitmap targetBitmap = Bitmap.createBitmap(fullBitmap.getWidth(), fullBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (targetBitmap == null) {
                throw new LoadPhotoException(d);
            }
            Canvas canvas = new Canvas(targetBitmap);
            canvas.drawBitmap(fullBitmap, 0, 0, null);
            fullBitmap.recycle();
            fullBitmap = targetBitmap;
            config = fullBitmap.getConfig();
        }

        int width = fullBitmap.getWidth();
        int height = fullBitmap.getHeight();
        int sampleSize = GlUtil.calculateSampleSize(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);

        int targetWidth = 0;
        int targetHeight = 0;
        float ratio = (float) width / height;
        // The background is scaled to fit the display divided by the sample size, keeping the
        // photo's aspect ratio. For example, a 4000x3000 photo on a 1080x2340 display has ratio
        // 1.33, above 0.46, so if the sample size were 4 the target height is 585 and the width
        // 780.
        if (ratio > (float) context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().heightPixels) {
            targetHeight = context.getResources().getDisplayMetrics().heightPixels / sampleSize;
            // When the photo is no larger than the target in the driving dimension, the other
            // dimension stays 0 and no scaled bitmap is made.
            if (height > targetHeight) {
                targetWidth = (int) (targetHeight * ratio);
            }
        } else {
            targetWidth = context.getResources().getDisplayMetrics().widthPixels / sampleSize;
            if (width > targetWidth) {
                targetHeight = (int) (targetWidth / ratio);
            }
        }

        Bitmap targetBitmap = (targetWidth != 0 && targetHeight != 0) ? Bitmap.createScaledBitmap(fullBitmap, targetWidth, targetHeight, true) : null;

        // Falls back to a mutable copy when no scaling happened or createScaledBitmap handed back
        // the same bitmap, so blurring never alters the full bitmap.
        if (targetBitmap == null || targetBitmap == fullBitmap) {
            targetBitmap = fullBitmap.copy(config, true);
        }

        if (targetBitmap != null) {
            Logger.debug(tag, "bg size: %dx%d", targetBitmap.getWidth(), targetBitmap.getHeight());
            // The background gets a stronger blur (radius 25) than the launch intro.
            targetBitmap = GlUtil.blurBitmap(context, targetBitmap, 25, true);
        }

        if (targetBitmap != null) {
            Canvas canvas = new Canvas(targetBitmap);
            Paint paint = new Paint();
            ArgbEvaluator evaluator = new ArgbEvaluator();
            // The multiplier lies 40% of the way from mid-grey to white and the added colour 40%
            // of the way from black to a faint grey, darkening the blurred background while
            // lifting its blacks slightly; the bitmap is drawn onto itself through this filter.
            int mul = (int) evaluator.evaluate(0.4f, 0xFF7F7F7F, 0xFFFFFFFF);
            int add = (int) evaluator.evaluate(0.4f, 0x00000000, 0x00222222);
            paint.setColorFilter(new LightingColorFilter(mul, add));
            canvas.drawBitmap(targetBitmap, 0, 0, paint);
        }

        FaceFocus faceFocus = null;
        // Face detection runs only when the feature is enabled and the display effect setting
        // equals 4.
        if (FeatureGate.isFaceDetectEnabled()) {
            int displayEffect = Settings2.getDisplayEffect().get();
            if (displayEffect == 4) {
                faceFocus = detectFace(fullBitmap);
                if (faceFocus != null) {
                    if (faceFocus.bitmap != null && fullBitmap != faceFocus.bitmap) {
                        fullBitmap.recycle();
                        fullBitmap = faceFocus.bitmap;
                    }
                }
            }
        }


        // Path, names and focus data are copied from the descriptor and face result, and the
        // remaining fields come from EXIF below.
        Photo p = new Photo(d.path, fullBitmap, targetBitmap);
        if (faceFocus != null) {
            p.selected = true;
            p.scaleX = faceFocus.focusX;
            p.scaleY = faceFocus.focusY;
        }

        p.path = d.path;
        p.name = d.name;
        p.parentName = d.parentName;

        try {
            ExifInterface exif = new ExifInterface(d.path);
            int flags = Settings2.getDecorPhotoDetailsFlags().get();
            int timeTakenFlags = Settings2.getDecorPhotoDetailsTimeTakenFlags().get();
            // Bit 1 of the time-taken flags enables the capture date. A timestamp of 0 or less
            // leaves timeTaken unset.
            if ((timeTakenFlags & 1) == 1) {
                long epoch = ExifDateParser.getTimestamp(exif);
                if (epoch > 0) {
                    Date time = new Date(epoch);
                    p.timeTaken = DateFormatter.format(context, time, timeTakenFlags);
                }
            }

            // Flag bit 8 asks for a coarse place name and bit 16 for a detailed one; when both are
            // set, the detailed request is sent.
            boolean coarse = (flags & 8) == 8;
            boolean fine = (flags & 16) == 16;
            if (coarse || fine) {
                double[] latLong = exif.getLatLong();
                // Photos without GPS tags skip reverse geocoding, and the time spent on the
                // network lookup is logged.
                if (latLong != null && latLong.length == 2) {
                    long start = System.currentTimeMillis();
                    p.source = reverseGeocode(latLong[0], latLong[1], fine);
                    Logger.info(tag, "reverse geocode takes %dms", System.currentTimeMillis() - start);
                }
            }
        } catch (IOException ex) {
            // A failed EXIF read only loses the date and place; the photo is still returned.
            Logger.error(tag, ex, "failed to extract exif");
        }

        FirebaseCrashlytics.getInstance().setCustomKey("loaded", loadCount.incrementAndGet());
        return p;
    }

    private void logMemoryUsage() {
        long total = 0;
        long free = 0;
        long used = 0;
        // Before API 26 this reports the app's heap from Runtime; from 26 on it reports
        // device-wide RAM from ActivityManager, so the percentage means different things on each
        // side.
        if (Build.VERSION.SDK_INT < 26) {
            Runtime runtime = Runtime.getRuntime();
            total = runtime.totalMemory();
            free = runtime.freeMemory();
        } else {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            total = mi.totalMem;
            free = mi.availMem;
        }
        used = total - free;
        Logger.debug(tag, "memory usage - total:%s free:%s used:%s (%.1f%%)",
                Formatter.formatFileSize(context, total),
                Formatter.formatFileSize(context, free),
                Formatter.formatFileSize(context, used),
                (double) used * 100 / total);
    }

    /**
     * Returns the first non-empty address from the services in their registered order, or an empty
     * string when all of them fail.
     */
    private String reverseGeocode(double latitude, double longitude, boolean detail) {
        for (ReverseGeocodingService service : geocodingServices) {
            String address = service.reverseGeocode(latitude, longitude, detail);
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
        }

        Logger.warn(tag, "all reverse geocoding services failed");
        return "";
    }

    private void ensurePrefetching() {
        // Checked twice, outside and inside the lock, so concurrent callers start only one
        // prefetch run; the field is volatile so the outer check sees the latest run.
        if (prefetchSubscription == null || prefetchSubscription.isUnsubscribed()) {
            synchronized (this) {
                if (prefetchSubscription == null || prefetchSubscription.isUnsubscribed()) {
                    prefetchSubscription = buildPrefetch().subscribe(Subscribers.LOGGING);
                    disposables.add(prefetchSubscription);
                }
            }
        }
    }

    /**
     * Builds one prefetch run: nothing when the queue already holds five or more descriptors or no
     * fetcher is registered, otherwise repeated sourcing that stops after ten descriptors have
     * been queued.
     */
    private Observable<?> buildPrefetch() {
        int queueSize = lanbeTo.size();
        Logger.debug(tag, "queue size: %d", queueSize);
        if (queueSize >= 5) {
            Logger.debug(tag, "had enough photos in queue, skip prefetch");
            return Observable.empty();
        }

        synchronized (fetchers) {
            if (fetchers.isEmpty()) {
                Logger.debug(tag, "no fetcher is available");
                return Observable.empty();
            }
        }

        // Shared by every repeat of this run, so the ten-descriptor limit counts across passes,
        // not per pass.
        final AtomicInteger count = new AtomicInteger();
        // defer makes each repeat call sourcePhotos again, so fetcher status and display-queue
        // sizes are re-read on every pass.
        return Observable.defer(() -> sourcePhotos(count))
                .subscribeOn(Schedulers.io())
                .onErrorReturn(this::onPrefetchError)
                .repeatWhen(p -> limitPrefetch(count, p))
                .doOnSubscribe(this::logPrefetchStart)
                .doOnUnsubscribe(() -> logPrefetchEnd(count));
    }

    // sources again every 500ms until enough photos were prefetched
    private static Observable<?> limitPrefetch(AtomicInteger count, Observable<? extends Void> p) {
        // Each completion is followed by a resubscription 500ms later until the shared count
        // reaches ten, which ends the run.
        return p.takeUntil(v -> isPrefetchEnough(count, v)).delay(500, TimeUnit.MILLISECONDS);
    }

    private void logPrefetchStart() {
        Logger.info(tag, "prefetch started");
    }

    private void logPrefetchEnd(AtomicInteger count) {
        Logger.info(tag, "prefetch completed: count=%d", count.get());
    }

    private Observable<PhotoDescriptor> sourceFromFetcher(PhotoFetcher<? extends PhotoDescriptor> fetcher) {
        // Reads only the fetcher's current status and fetches once from it; fetchIfEnabled skips
        // any fetcher whose status is not ENABLED.
        return fetcher.observeStatus().first().flatMap(status -> fetchIfEnabled(fetcher, status));
    }

    private PhotoDescriptor onPrefetchError(Throwable throwable) {
        Logger.warn(tag, "prefetch encounters error: %s", throwable);
        // The null goes to the prefetch subscriber, which only logs; it never reaches the lanbeTo
        // queue.
        return null;
    }

    private void onFetchError(Throwable throwable) {
        Logger.error(tag, throwable, "failed to fetch photo");
    }

    private Observable<? extends PhotoDescriptor> fetchIfEnabled(PhotoFetcher<? extends PhotoDescriptor> fetcher, IndexStatus s) {
        if (s == IndexStatus.ENABLED) {
            // A fetch that produces nothing within 60 seconds fails with a timeout, which is
            // logged here and then handled by the prefetch error handler.
            return fetcher.fetchAll().timeout(60, TimeUnit.SECONDS).doOnError(this::onFetchError);
        } else {
            return Observable.empty();
        }
    }

    /**
     * Makes the history descriptor current and puts the one being left at the front of the lanbeTo
     * queue, so going forward again shows it next.
     */
    private Observable<Photo> fetchPreviousPhoto(PhotoDescriptor photo) {
        if (photo == null) {
            Logger.debug(tag, "no previous photo");
            return Observable.empty();
        }

        if (previousPhoto != null) {
            lanbeTo.pushFirst(previousPhoto);
        }
        previousPhoto = photo;

        PhotoFetcher<? extends PhotoDescriptor> fetcher = null;
        synchronized (fetchers) {
            // Looks up by the descriptor's exact runtime class, matching the key registerFetcher
            // stored; a subclass without its own fetcher gets no match.
            fetcher = fetchers.get(photo.getClass());
        }

        if (fetcher == null) {
            Logger.debug(tag, "no fetcher to fetch previous photo");
            return Observable.empty();
        }

        PhotoProvider self = this;
        // The fetcher re-resolves the descriptor, and each result is loaded on the calling IO
        // thread; a null result maps to a null photo.
        return fetcher.fetchFor(photo).timeout(60, TimeUnit.SECONDS).map(self::loadPhotoOrNull);
    }

    private PhotoDescriptor popPreviousPhoto() throws Exception {
        Logger.debug(tag, "loading previous photo");
        synchronized (historyQueue) {
            // removeLast throws NoSuchElementException on an empty history, which
            // loadPreviousPhoto turns into Photo.EMPTY.
            return historyQueue.removeLast();
        }
    }

    private Photo loadPhotoOrNull(PhotoDescriptor d) {
        return d == null ? null : loadPhoto(d);
    }

    Observable<Photo> loadPreviousPhoto() {
        // Pops the newest history entry, fetches and loads it on an IO thread, and replaces any
        // failure with Photo.EMPTY so the caller always receives a value.
        return Observable.fromCallable(this::popPreviousPhoto)
                .flatMap(this::fetchPreviousPhoto)
                .subscribeOn(Schedulers.io())
                .onErrorReturn(this::onHistoryError);
    }

    private Photo onHistoryError(Throwable throwable) {
        Logger.error(tag, throwable, "failed to load history photo");
        return Photo.EMPTY;
    }

    private static Boolean isPrefetchEnough(AtomicInteger count, Void p) {
        return count.get() >= 10;
    }

    /**
     * Chooses which fetchers feed one prefetch pass: DISABLED fetchers are dropped, those with a
     * non-empty display queue are preferred, and all remaining fetchers are used only when none
     * has one.
     */
    private Observable<PhotoDescriptor> sourcePhotos(AtomicInteger count) {
        List<Observable<PhotoDescriptor>> source = null;
        synchronized (fetchers) {
            source = new ArrayList<>(fetchers.size());
            List<PhotoFetcher<? extends PhotoDescriptor>> availableFetchers = new ArrayList<>(fetchers.values());
            Iterator<PhotoFetcher<? extends PhotoDescriptor>> iterator = availableFetchers.iterator();
            while (iterator.hasNext()) {
                PhotoFetcher<? extends PhotoDescriptor> fetcher = iterator.next();
                // Blocks for the first status of each fetcher while the fetchers map is locked, so
                // a slow status stream holds up registerFetcher and reset.
                if (fetcher.observeStatus().toBlocking().first() == IndexStatus.DISABLED) {
                    iterator.remove();
                }
            }

            for (PhotoFetcher<? extends PhotoDescriptor> fetcher : availableFetchers) {
                int size = fetcher.getDisplayQueueSize();
                if (size > 0) {
                    Logger.debug(tag, "sourcing from fetcher: %s (display queue: %d)", fetcher.getName(), size);
                    source.add(sourceFromFetcher(fetcher));
                }
            }

            if (source.isEmpty()) {
                Logger.debug(tag, "no fetcher with display queue size > 0, sourcing from all available fetchers");
                for (PhotoFetcher<? extends PhotoDescriptor> fetcher : availableFetchers) {
                    Logger.debug(tag, "sourcing from fetcher: %s (display queue: %d)", fetcher.getName(), fetcher.getDisplayQueueSize());
                    source.add(sourceFromFetcher(fetcher));
                }
            }
        }

        // Shuffling varies which fetcher is drained first, and concat then runs them one after
        // another rather than interleaved.
        Collections.shuffle(source);
        // Null descriptors are dropped, each real one is queued and counted, and the pass stops
        // once the shared count reaches ten.
        return Observable.concat(source).filter(PhotoProvider::isNotNull).doOnNext(p -> addPrefetched(count, p)).takeUntil(p -> hasEnoughPrefetched(count, p));
    }

    private static Boolean hasEnoughPrefetched(AtomicInteger count, PhotoDescriptor p) {
        return count.get() >= 10;
    }

    private void addPrefetched(AtomicInteger count, PhotoDescriptor p) {
        Logger.info(tag, "prefetched photo added into queue: %s", p);
        // Queued before counting, so the descriptor that reaches the limit is still kept.
        lanbeTo.offer(p);
        count.getAndIncrement();
    }

    private static Boolean isNotNull(PhotoDescriptor p) {
        return p != null;
    }

    /**
     * Returns the smallest of the display's longest side, the surface's longest side and the
     * texture limit, ignoring unset surface or texture values. For example, a 1080x2340 display, a
     * 1080x2200 surface and a 4096 limit give 2200.
     */
    private int computeMaxBitmapSize() {
        Point ds = DisplayUtil.getDisplaySize(context);

        Logger.debug(tag, "calculating max bitmap size:");
        Logger.debug(tag, "#1 physical display size: %dx%d", ds.x, ds.y);
        Logger.debug(tag, "#2 surface size: %dx%d", surfaceWidth, surfaceHeight);
        Logger.debug(tag, "#3 max texture size: %d", maxTextureSize);

        int targetSize = Math.max(ds.x, ds.y);

        if (surfaceWidth > 0 && surfaceHeight > 0) {
            targetSize = Math.min(targetSize, Math.max(surfaceWidth, surfaceHeight));
        }

        if (maxTextureSize > 0) {
            targetSize = Math.min(targetSize, maxTextureSize);
        }

        Logger.debug(tag, "-> max size: %d", targetSize);
        return targetSize;
    }

    /**
     * Returns the normalized center of one detected face, or null when none is found or the
     * detector is not operational; the detector is created lazily and shared until onDestroy
     * releases it.
     */
    private synchronized FaceFocus detectFace(Bitmap bitmap) {
        if (faceDetector == null) {
            synchronized (this) {
                if (faceDetector == null) {
                    // Tracking is off because each call handles an unrelated still image, not a
                    // video stream.
                    FaceDetector detector = new FaceDetector.Builder(context)
                            .setTrackingEnabled(false)
                            .setMode(1)
                            .build();
                    faceDetector = new PaddingDetector(detector);
                }
            }
        }

        Bitmap original = bitmap;
        FaceFocus result = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / height;
        bitmap.getConfig();

        if (faceDetector.isOperational()) {
            // detection runs on a copy of at most 320px with an even width
            if (width <= 320 && height <= 320) {
                if (width % 2 != 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width - 1, height, true);
                }
            } else {
                // Larger bitmaps are scaled so the longer side is 320 and the aspect ratio holds,
                // e.g. 1000x800 becomes 320x256 and 800x1000 becomes 256x320; in the portrait case
                // an odd width is trimmed by one.
                if (width > height) {
                    width = 320;
                    height = (int) (width / ratio);
                } else {
                    height = 320;
                    width = (int) (height * ratio);
                    if (width % 2 != 0) {
                        width -= 1;
                    }
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<Face> faces = faceDetector.detect(frame);
            Logger.debug(tag, "face detect result: %d", faces.size());
            if (faces.size() > 0) {
                // With several faces, one is picked at random, so repeated showings of the same
                // photo may focus on different people.
                Face f = faces.valueAt(random.nextInt(faces.size()));
                PointF p = f.getPosition();
                float centerX = p.x + 0.5f * f.getWidth();
                float centerY = p.y + 0.5f * f.getHeight();
                result = new FaceFocus();
                // The face center is divided by the scaled bitmap's size, giving a fraction from 0
                // to 1 that applies to the full bitmap of any size.
                result.focusX = centerX / bitmap.getWidth();
                result.focusY = centerY / bitmap.getHeight();
                Logger.debug(tag, "face detected: %.2f %.2f", result.focusX, result.focusY);
            }
            // Only a scaled copy is recycled; the caller's bitmap stays usable.
            if (bitmap != original) {
                bitmap.recycle();
            }
        } else {
            Logger.debug(tag, "face detector is not operational");
        }

        return result;
    }

    /**
     * Result of face detection: focus coordinates as fractions of width and height, plus an
     * optional replacement bitmap that loadPhoto swaps in for the full bitmap when it is set and
     * differs.
     */
    static class FaceFocus {
        float focusX;
        float focusY;
        Bitmap bitmap;
    }
}
