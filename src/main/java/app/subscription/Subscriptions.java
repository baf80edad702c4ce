package app.subscription;

import app.reactive.Disposable;
import app.reactive.action.Action;

public final class Subscriptions {
    private static final Subscriptions.EmptySubscription EMPTY = new Subscriptions.EmptySubscription();

    public static Disposable create(Action action) {
        // The action runs on the first unsubscribe only.
        return ActionSubscription.create(action);
    }

    /**
     * Shared instance that always reports unsubscribed; its unsubscribe does nothing.
     */
    public static Disposable empty() {
        return EMPTY;
    }

    static final class EmptySubscription implements Disposable {
        EmptySubscription() {
        }

        @Override
        public boolean isUnsubscribed() {
            return true;
        }

        @Override
        public void unsubscribe() {
        }
    }
}
