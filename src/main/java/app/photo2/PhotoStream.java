/*
 * Turns a PhotoProvider into a timed photo sequence driven by numbered actions. Each action is
 * combined with the latest display interval by DelayCalculator, which tracks whether the stream is
 * running and how much of the interval is left. switchMap then drops the current inner pipeline
 * and subscribes to the one built by applyAction. While running, Repeater re-subscribes to the
 * provider after each completion, waiting the interval. Skip and previous actions put one
 * immediate photo in front. Null photos are filtered out, and subscribers receive photos on the
 * Android main thread.
 */
package app.photo2;

import logging.Logger;
import app.settings.FeatureGate;
import app.settings.Settings2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import java.util.concurrent.TimeUnit;

public class PhotoStream {

    // actions: 1 next, 2 previous, 3 resume, 4 pause, 5 restart
    private final Subject<Integer, Integer> actionSubject;
    private final Observable<Photo> photoStream;
    private final PhotoProvider provider;
    private final Repeater repeater;
    private final DelayCalculator delayCalculator;
    private final String tag;
    /**
     * Written by DelayCalculator and reset and read by applyAction, which can run on different
     * threads.
     */
    private volatile boolean running;
    private volatile boolean firstPhotoReceived;
    /**
     * Set when a restart arrives while the stream is stopped, so that the next resume skips its
     * delay; it is cleared when a photo arrives.
     */
    private volatile boolean restartRequested;
    private volatile long lastPhotoTime;

    PhotoStream(PhotoProvider provider, String name) {
        this.tag = "FTPhotoStream[" + name + "]";
        // The BehaviorSubject seeded with 3 gives every subscriber a resume action first.
        // SerializedSubject lets resume, pause and skip be called from any thread.
        this.actionSubject = new SerializedSubject<>(BehaviorSubject.create(3));
        this.provider = provider;
        repeater = new Repeater();
        delayCalculator = new DelayCalculator();
        photoStream = createStream();
    }

    /**
     * combineLatest calls DelayCalculator again whenever the interval setting changes, repeating
     * the last action. With running unchanged, that yields a full-interval delay and a rebuilt
     * pipeline.
     */
    private Observable<Photo> createStream() {
        // onErrorReturn turns a failure into a null photo and then completes normally, so
        // repeatWhen can still re-subscribe; isPresent removes the null afterwards.
        Observable<Photo> source = provider
                .observePhotos()
                .doOnNext(this::onPhotoReceived)
                .onErrorReturn(this::onPhotoError)
                .doOnSubscribe(this::onProviderTriggered);

        // repeat the source as per schedule
        Observable<Photo> scheduler = source.repeatWhen(repeater);

        // display interval
        Observable<Long> displayInterval = Settings2.getDisplayInterval();

        // main flow of control
        return Observable.combineLatest(actionSubject, displayInterval, delayCalculator)
                .observeOn(Schedulers.computation())
                .switchMap(action -> applyAction(scheduler, source, action))
                .filter(PhotoStream::isPresent);
    }

    private void onPhotoReceived(Photo photo) {
        // Ignores the null substituted by onPhotoError, so an error neither counts as the first
        // photo nor moves lastPhotoTime.
        if (photo == null) {
            return;
        }

        firstPhotoReceived = true;
        lastPhotoTime = System.currentTimeMillis();
        Logger.debug(tag, "emit photo at %d", lastPhotoTime);
        restartRequested = false;
        if (photo.thumbnail == null) {
            Logger.warn(tag, "emitted photo bitmap is null");
        }
    }

    private Photo onPhotoError(Throwable error) {
        Logger.error(tag, error, "encounters error to retrieve photo from provider");
        return null;
    }

    private void onProviderTriggered() {
        Logger.debug(tag, "provider triggered");
    }

    /**
     * object starts as the repeating scheduler. When stopped, it becomes empty, so a skip (1) or
     * previous (2) emits just one photo and then nothing. When running, the delay is dropped for
     * the first resume, a pending recovery photo, a restart requested while stopped, or an
     * explicit restart (5).
     */
    private Observable<Photo> applyAction(
            Observable<Photo> object, Observable<Photo> source, Action action) {
        if (!running) {
            Logger.debug(tag, "stopped");
            if (action.action == 5) {
                Logger.debug(tag, "restart instruction received while stopped");
                restartRequested = true;
            }
            object = Observable.empty();
        } else {
            // Example: paused 3 s after a photo with a 10 s interval, then resumed;
            // DelayCalculator gives 10000 - 3000 = 7000, none of the zeroing cases applies, and
            // the next photo arrives 7 s later.
            long d = action.delay;
            if (d > 0) {
                if (action.action == 3) {
                    if (!firstPhotoReceived) {
                        d = 0;
                        Logger.debug(tag, "expecting first photo, reset delay to 0");
                    } else if (provider.hasRecoveryPhoto()) {
                        d = 0;
                        Logger.debug(tag, "provider has recovery photo, reset delay to 0");
                    } else if (restartRequested) {
                        d = 0;
                        Logger.debug(tag, "previously restarted, reset delay to 0");
                    }
                } else if (action.action == 5) {
                    d = 0;
                    Logger.debug(tag, "restart, reset delay to 0");
                }
            }

            Logger.debug(tag, "executed: action=%d delay=%d interval=%d", action.action, d, action.interval);
            // repeater waits this long before restarting stream
            repeater.delay = action.interval;
            // A zero delay subscribes at once; otherwise the timer holds back the scheduler for d
            // ms before passThrough hands it over.
            if (d > 0) {
                final Observable<Photo> source1 = object;
                object = Observable
                        .timer(d, TimeUnit.MILLISECONDS)
                        .flatMap(tick -> passThrough(source1, tick));
            }
        }

        Observable<Photo> skip;
        // For a skip while running, the running flag did not change, so the delay is the full
        // interval. The skipped-to photo appears at once and the next one a full interval later.
        switch (action.action) {
            case 1:
                Observable<Photo> finalObject = object;
                skip = source
                        .doOnNext(this::onSkipSuccess)
                        .doOnError(this::onSkipError)
                        .concatWith(finalObject);
                break;
            case 2:
                skip = provider.loadPreviousPhoto().concatWith(object);
                break;
            default:
                skip = object;
        }

        return skip;
    }

    private void onSkipSuccess(Photo photo) {
        Logger.debug(tag, "on skip success");
        FeatureGate.onPhotoSkipped();
    }

    private void onSkipError(Throwable e) {
        Logger.error(tag, e, "on skip failed");
    }

    /**
     * Ignores the timer tick and returns the stream unchanged, so the flatMap subscribes to it
     * only once the timer fires.
     */
    private static Observable<Photo> passThrough(Observable<Photo> source, Long aLong) {
        return source;
    }

    private static Boolean isPresent(Photo photo) {
        return photo != null;
    }

    void resume() {
        actionSubject.onNext(3);
    }

    void retryStream() {
        actionSubject.onNext(2);
    }

    void restartStream() {
        // The provider is reset before action 5 is sent, so the rebuilt pipeline reads from the
        // reset provider with no delay.
        provider.reset();
        actionSubject.onNext(5);
    }

    public Observable<Photo> getPhotos() {
        return photoStream.observeOn(AndroidSchedulers.mainThread());
    }

    /** Every stream's provider holds the Google Photos fetcher; it serves photos while linked. */
    public boolean usesGooglePhotos() {
        return PhotoEngine.getInstance().getGooglePhotosHelper().isLinked();
    }

    void requestNext() {
        actionSubject.onNext(1);
    }

    /**
     * Marks the stream as stopped and clears its timing. On the next resume, DelayCalculator sees
     * lastStartTime 0 and gives delay 0, and Repeater polls every 500 ms until a photo arrives.
     */
    public void reset() {
        running = false;
        lastPhotoTime = 0;
        firstPhotoReceived = false;
        delayCalculator.elapsed = 0;
        delayCalculator.lastStartTime = 0;
    }

    void pause() {
        actionSubject.onNext(4);
    }

    private static class Action {

        final int action;
        final long delay;
        final long interval;

        Action(int action, long delay, long interval) {
            this.action = action;
            this.delay = delay;
            this.interval = interval;
        }
    }

    /**
     * Only actions 3 and 4 change running; any other action keeps its current value. A switch to
     * running returns what is left of the interval, or 0 on the first start. A switch to stopped
     * returns 0 and records the elapsed time: summed across pauses while no photo has arrived,
     * otherwise measured from the last photo. With no switch, the delay is the full interval.
     */
    private final class DelayCalculator implements Func2<Integer, Long, Action> {

        private volatile long lastStartTime;
        private volatile long elapsed;

        @Override
        public Action call(Integer action, Long interval) {
            Logger.debug(tag, "action=%d interval=%d", action, interval);
            long delay;
            boolean isRun;
            switch (action) {
                case 3:
                    isRun = true;
                    break;
                case 4:
                    isRun = false;
                    break;
                default:
                    isRun = running;
                    break;
            }
            if (running != isRun) {
                running = isRun;
                if (isRun) {
                    // Clamped at 0: an interval of 10000 with 12000 already elapsed gives max(0,
                    // -2000) = 0.
                    delay = lastStartTime > 0 ? Math.max(0, interval - elapsed) : 0;
                    lastStartTime = System.currentTimeMillis();
                } else {
                    delay = 0;
                    if (lastStartTime > 0) {
                        if (lastPhotoTime == 0) {
                            elapsed += System.currentTimeMillis() - lastStartTime;
                        } else {
                            elapsed = System.currentTimeMillis() - lastPhotoTime;
                        }
                    }
                }
            } else {
                delay = interval;
            }

            return new Action(action, delay, interval);
        }
    }

    /**
     * repeatWhen passes in one notification each time the source completes, and flatMap turns each
     * one into a timer that triggers the next subscription. takeUntil ends the handler after the
     * first notification seen while delay is 0 or less.
     */
    private final class Repeater implements Func1<Observable<? extends Void>, Observable<?>> {

        /**
         * Set by applyAction to the current display interval each time a pipeline is built.
         */
        private volatile long delay;

        @Override
        public Observable<?> call(Observable<? extends Void> valve) {
            return valve.takeUntil(this::isReady).flatMap(this::scheduleNext);
        }

        private Boolean isReady(Void v) {
            return delay <= 0;
        }

        /**
         * Until the first photo arrives, retries every 500 ms whatever the interval; after that,
         * waits the full interval between runs.
         */
        private Observable<Long> scheduleNext(Void v) {
            // schedule next run
            if (!firstPhotoReceived) {
                // retry shortly until the first photo arrives
                Logger.debug(tag, "waiting for first photo, retry in 500 ms");
                return Observable
                        .timer(500, TimeUnit.MILLISECONDS)
                        .doOnNext(this::logFirstRepeat);
            }

            Logger.debug(tag, "schedule next photo in %d ms", delay);
            return Observable
                    .timer(delay, TimeUnit.MILLISECONDS)
                    .doOnNext(this::logScheduledRepeat);
        }

        private void logScheduledRepeat(Long ignored) {
            Logger.debug(tag, "repeating as per schedule");
        }

        private void logFirstRepeat(Long ignored) {
            Logger.debug(tag, "repeating for first photo");
        }
    }
}
