/*
 * Turns each incoming trigger into one delayed repeat signal for indexing: the wait ends on the
 * first of a forceRepeat call or a timer, which is 10 s when urgentIndex is set and otherwise
 * comes from the update-interval setting. Automatic delays climb through RETRY_DELAYS_MS per
 * attempt and restart from the first step when the index or the interval option changes.
 */
package app.indexer;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;

import app.settings.Settings2;

public class RepeatIndexer implements Func1<Observable<? extends Void>, Observable<?>> {
    /**
     * Backoff steps of 5, 15, 30 and 60 minutes; attempts past the end keep using 60 minutes.
     */
    public static final long[] RETRY_DELAYS_MS = new long[] {
            5 * 60000,
            15 * 60000,
            30 * 60000,
            60 * 60000
    };

    private final Subject<Void, Void> subject = PublishSubject.create();
    private final AtomicInteger attemptCount = new AtomicInteger();
    private final String tag;
    private volatile boolean indexChanged;
    private volatile boolean urgentIndex;
    private volatile int lastInterval;

    public RepeatIndexer(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the delay for the current attempt and advances the count; e.g. on the fifth call
     * count 4 is clamped to index 3, giving 3,600,000 ms.
     */
    private long nextDelay() {
        if (indexChanged) {
            indexChanged = false;
            Logger.log(tag, "index changed, reset repeat attempt count");
            attemptCount.set(0);
        }

        int count = attemptCount.get();
        if (count < 0) count = 0;
        else if (count >= RETRY_DELAYS_MS.length) count = RETRY_DELAYS_MS.length - 1;

        long delay = RETRY_DELAYS_MS[count];
        Logger.log(tag, "calculate #%d indexing delay: %d ms", attemptCount.get(), delay);
        attemptCount.incrementAndGet();
        return delay;
    }

    /**
     * Each emission of the interval setting yields a delay and a timer; take(1) in onIndexTrigger
     * keeps only the first to fire.
     */
    private Observable<Long> intervalStream() {
        return Settings2.getUpdateInterval().asObservable()
                .flatMap(this::onIntervalChanged)
                .flatMap(RepeatIndexer::delayMillis);
    }

    private Observable onIndexTrigger(Void unused) {
        if (urgentIndex) {
            urgentIndex = false;
            Logger.log(tag, "urgent index required, repeat indexing in %dms", 10000L);
            return Observable.merge(subject, Observable.timer(10000, TimeUnit.MILLISECONDS)).take(1);
        } else {
            return Observable.merge(subject, intervalStream()).take(1);
        }
    }

    private void onRepeat(Object unused) {
        Logger.log(tag, "repeat triggered");
    }

    private Long customDelay(Long ms) {
        Logger.log(tag, "repeat indexing in %d ms (custom)", ms);
        // Non-positive custom delays fall back to the automatic backoff.
        if (ms > 0) {
            return ms;
        } else {
            long delay = nextDelay();
            Logger.log(tag, "repeat indexing in %d ms (fallback to auto)", delay);
            return delay;
        }
    }

    private Observable<Long> onIntervalChanged(Integer interval) {
        // A changed option restarts the backoff; lastInterval starts at 0, so the first value is
        // not logged as a change.
        if (lastInterval != interval) {
            if (lastInterval != 0) {
                Logger.log(tag, "update interval option changed: %d -> %d", lastInterval, interval);
            }

            lastInterval = interval;
            attemptCount.set(0);
        }

        // Option 2 uses the user-configured delay
        if (interval == 2) {
            return Settings2.getUpdateIntervalDelay().map(this::customDelay);
        }

        long delay = nextDelay();
        Logger.log(tag, "repeat indexing in %d ms (auto)", delay);
        return Observable.just(delay);
    }

    private static Observable delayMillis(Long ms) {
        return Observable.timer(ms, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<?> call(Observable<? extends Void> observable) {
        // switchMap drops a pending wait when a new trigger arrives.
        return observable.switchMap(this::onIndexTrigger)
                .doOnNext(this::onRepeat);
    }

    public void forceRepeat() {
        Logger.log(tag, "force repeat index now");
        // Ends whichever wait is pending at once, since the subject is merged into every wait.
        subject.onNext(null);
    }

    public void setIndexChanged(boolean indexChanged) {
        this.indexChanged = indexChanged;
    }

    public void setUrgentIndex(boolean urgentIndex) {
        this.urgentIndex = urgentIndex;
    }
}
