/*
 * The thread starts in its constructor; counting down doneLatch before delayMillis elapses lets it
 * finish without notifying anyone.
 */
package app.timeout;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

//
// Notifies its owner if doneLatch is not counted down within delayMillis,
// or if the wait is interrupted.
//

final class TimeoutThread extends Thread {
    /**
     * Weak so the thread does not keep its owner reachable; if the owner is collected, no callback
     * fires.
     */
    private final WeakReference<TimeoutOwner> ownerRef;
    private final long delayMillis;
    final CountDownLatch doneLatch;
    boolean timedOut;

    public TimeoutThread(TimeoutOwner owner, long delayMillis) {
        this.ownerRef = new WeakReference<>(owner);
        this.delayMillis = delayMillis;
        this.doneLatch = new CountDownLatch(1);
        this.timedOut = false;
        start();
    }

    private final void fireTimeout() {
        TimeoutOwner owner = ownerRef.get();
        if (owner != null) {
            owner.onTimeout();
            // timedOut is set only after onTimeout returns, and only when an owner existed.
            timedOut = true;
        }
    }

    @Override
    public final void run() {
        try {
            if (!doneLatch.await(delayMillis, TimeUnit.MILLISECONDS)) {
                fireTimeout();
            }
        } catch (InterruptedException e) {
            fireTimeout();
        }
    }
}
