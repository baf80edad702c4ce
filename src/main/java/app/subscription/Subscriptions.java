/*
 * Static factory: create wraps an action that runs on first unsubscribe, and empty returns one
 * shared no-op already marked unsubscribed.
 */
package app.subscription;

import rx.Subscription;
import rx.functions.Action0;

public final class Subscriptions {
    private static final Subscriptions.EmptySubscription EMPTY = new Subscriptions.EmptySubscription();

    public static Subscription create(Action0 action) {
        return ActionSubscription.create(action);
    }

    public static Subscription empty() {
        return EMPTY;
    }

    static final class EmptySubscription implements Subscription {
        EmptySubscription() {
        }

        @Override
        public boolean isUnsubscribed() {
            // It holds no state, so the single shared instance serves every caller.
            return true;
        }

        @Override
        public void unsubscribe() {
        }
    }
}
