/*
 * Runs a stored Action0 at most once, on the first unsubscribe, by atomically swapping it for the
 * empty sentinel; isUnsubscribed reports whether that swap has happened.
 */
package app.subscription;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action0;

public final class ActionSubscription implements Subscription {
    // Sentinel stored once the subscription has been unsubscribed
    static final Action0 EMPTY_ACTION = new Action0() {
        @Override
        public void call() {
        }
    };
    final AtomicReference<Action0> action;

    /**
     * Starts with null, so the first unsubscribe only installs the sentinel and calls nothing.
     */
    public ActionSubscription() {
        this.action = new AtomicReference();
    }

    private ActionSubscription(Action0 action) {
        this.action = new AtomicReference(action);
    }

    public static ActionSubscription create(Action0 action) {
        return new ActionSubscription(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return this.action.get() == EMPTY_ACTION;
    }

    @Override
    public void unsubscribe() {
        Action0 current = (Action0) this.action.get();
        Action0 empty = EMPTY_ACTION;
        if (current != empty) {
            // getAndSet lets only one of several racing callers receive the real action; the
            // others get the sentinel and skip the call.
            current = (Action0)this.action.getAndSet(empty);
            if (current != null && current != empty) {
                current.call();
            }
        }
    }
}
