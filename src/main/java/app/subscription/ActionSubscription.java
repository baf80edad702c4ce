package app.subscription;

import java.util.concurrent.atomic.AtomicReference;

import app.reactive.Disposable;
import app.reactive.action.Action;

public final class ActionSubscription implements Disposable {
    // Sentinel stored once the subscription has been unsubscribed
    static final Action EMPTY_ACTION = new Action() {
        @Override
        public void call() {
        }
    };
    final AtomicReference<Action> action;

    /**
     * Starts with a null action; unsubscribe then only marks the subscription done.
     */
    public ActionSubscription() {
        this.action = new AtomicReference();
    }

    private ActionSubscription(Action action) {
        this.action = new AtomicReference(action);
    }

    public static ActionSubscription create(Action action) {
        return new ActionSubscription(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return this.action.get() == EMPTY_ACTION;
    }

    @Override
    public void unsubscribe() {
        Action current = (Action) this.action.get();
        Action empty = EMPTY_ACTION;
        if (current != empty) {
            // getAndSet lets only one racing caller see the real action, so it runs at most once.
            current = (Action)this.action.getAndSet(empty);
            // A null value here comes from the no-arg constructor.
            if (current != null && current != empty) {
                current.call();
            }
        }
    }
}
