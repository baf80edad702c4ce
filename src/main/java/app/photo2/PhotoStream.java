package app.photo2;

import app.log.Logger;
import app.settings.FeatureGate;
import app.settings.Settings2;

import sh.e_2;

import java.util.concurrent.TimeUnit;

/**
 * Turns resume, pause, next, previous and restart actions plus the display interval setting into a
 * single photo sequence, keeping the remaining interval across pause and resume.
 */
public class PhotoStream {

    // actions: 1 next, 2 previous, 3 resume, 4 pause, 5 restart
    private final hi.d_2<Integer, Integer> actionSubject;
    private final e_2<Photo> photoStream;
    private final PhotoProvider provider;
    private final Repeater repeater;
    private final DelayCalculator delayCalculator;
    private final String tag;
    private volatile boolean running;
    private volatile boolean firstPhotoReceived;
    private volatile boolean restartRequested;
    private volatile long lastPhotoTime;

    PhotoStream(PhotoProvider provider, String name) {
        this.tag = "FTPhotoStream[" + name + "]";
        this.actionSubject = new hi.c_2<>(hi.a_2.H0(3));
        this.provider = provider;
        repeater = new Repeater();
        delayCalculator = new DelayCalculator();
        photoStream = createStream();
    }

    private e_2<Photo> createStream() {
        e_2<Photo> source = provider
                .observePhotos()
                .A(this::onPhotoReceived)
                .b0(this::onPhotoError)
                .B(this::onProviderTriggered);

        // repeat the source as per schedule
        e_2<Photo> scheduler = source.e0(repeater);

        // display interval
        e_2<Long> displayInterval = Settings2.getDisplayInterval();

        // main flow of control
        return e_2.h(actionSubject, displayInterval, delayCalculator)
                .V(gi.a_2.a())
                .r0(action -> applyAction(scheduler, source, action))
                .F(PhotoStream::isPresent);
    }

    /**
     * Null results are ignored; a real photo marks the first as received and clears any pending
     * restart, so later resumes use the normal delay.
     */
    private void onPhotoReceived(Photo photo) {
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

    /**
     * Errors become null, which isPresent filters out, so subscribers never see a provider
     * failure.
     */
    private Photo onPhotoError(Throwable error) {
        Logger.error(tag, error, "encounters error to retrieve photo from provider");
        return null;
    }

    private void onProviderTriggered() {
        Logger.debug(tag, "provider triggered");
    }

    private e_2<Photo> applyAction(
            e_2<Photo> object, e_2<Photo> source, Action action) {
        // While stopped nothing is emitted; a restart received now is remembered so the next
        // resume starts with no delay.
        if (!running) {
            Logger.debug(tag, "stopped");
            if (action.action == 5) {
                Logger.debug(tag, "restart instruction received while stopped");
                restartRequested = true;
            }
            object = e_2.D();
        } else {
            // A resume skips the wait when no photo has arrived yet, the provider holds a recovery
            // photo, or a restart is pending; a restart always skips it.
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
            // With a positive delay the scheduled stream starts only after d ms.
            if (d > 0) {
                final e_2<Photo> source1 = object;
                object = e_2
                        .y0(d, TimeUnit.MILLISECONDS)
                        .I(tick -> passThrough(source1, tick));
            }
        }

        e_2<Photo> skip;
        switch (action.action) {
            // Next goes through source so a successful skip is reported to FeatureGate; previous
            // asks the provider for the earlier photo; other actions use the scheduled stream
            // unchanged.
            case 1:
                e_2<Photo> finalObject = object;
                skip = source
                        .A(this::onSkipSuccess)
                        .z(this::onSkipError)
                        .p(finalObject);
                break;
            case 2:
                skip = provider.loadPreviousPhoto().p(object);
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

    private static e_2<Photo> passThrough(e_2<Photo> source, Long aLong) {
        return source;
    }

    private static Boolean isPresent(Photo photo) {
        return photo != null;
    }

    void resume() {
        actionSubject.d(3);
    }

    void retryStream() {
        actionSubject.d(2);
    }

    /**
     * The provider is reset before the restart action is sent, so the restarted stream reads from
     * the cleared provider.
     */
    void restartStream() {
        provider.reset();
        actionSubject.d(5);
    }

    public e_2<Photo> getPhotos() {
        return photoStream.V(uh.a_2.b());
    }

    void requestNext() {
        actionSubject.d(1);
    }

    /**
     * Stops the stream and clears timing, so the next resume has lastStartTime 0 and starts with
     * no delay.
     */
    public void reset() {
        running = false;
        lastPhotoTime = 0;
        firstPhotoReceived = false;
        delayCalculator.elapsed = 0;
        delayCalculator.lastStartTime = 0;
    }

    void pause() {
        actionSubject.d(4);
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
     * Derives the initial delay from run-state changes. For example, with a 10000 ms interval and
     * a pause 4000 ms after the last photo, elapsed is 4000 and resuming waits 6000 ms.
     */
    private final class DelayCalculator implements wh.g_2<Integer, Long, Action> {

        private volatile long lastStartTime;
        private volatile long elapsed;

        @Override
        public Action a(Integer action, Long interval) {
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
            // Only a change between running and stopped computes a remaining delay; any action
            // that keeps the state uses the full interval.
            if (running != isRun) {
                running = isRun;
                if (isRun) {
                    // The very first start (lastStartTime 0) waits nothing; later starts wait what
                    // is left of the interval, never below 0.
                    delay = lastStartTime > 0 ? Math.max(0, interval - elapsed) : 0;
                    lastStartTime = System.currentTimeMillis();
                } else {
                    delay = 0;
                    // Before any photo, running time accumulates across pauses; after one, elapsed
                    // is measured from the last photo.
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

    private final class Repeater implements wh.f_2<e_2<? extends Void>, e_2<?>> {

        private volatile long delay;

        @Override
        public e_2<?> e(e_2<? extends Void> valve) {
            return valve.v0(this::isReady).I(this::scheduleNext);
        }

        private Boolean isReady(Void v) {
            return delay <= 0;
        }

        /**
         * Until the first photo arrives, retries every 500 ms regardless of the interval;
         * afterwards waits the current delay.
         */
        private e_2<Long> scheduleNext(Void v) {
            // schedule next run
            if (!firstPhotoReceived) {
                // retry shortly until the first photo arrives
                Logger.debug(tag, "waiting for first photo, retry in 500 ms");
                return e_2
                        .y0(500, TimeUnit.MILLISECONDS)
                        .A(this::logFirstRepeat);
            }

            Logger.debug(tag, "schedule next photo in %d ms", delay);
            return e_2
                    .y0(delay, TimeUnit.MILLISECONDS)
                    .A(this::logScheduledRepeat);
        }

        private void logScheduledRepeat(Long ignored) {
            Logger.debug(tag, "repeating as per schedule");
        }

        private void logFirstRepeat(Long ignored) {
            Logger.debug(tag, "repeating for first photo");
        }
    }
}
