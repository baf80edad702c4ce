/*
 * Groups subscriptions so that one unsubscribe call releases every one added.
 */
package app.subscription;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * All state lives in the SubscriptionList; this class only adds the null check.
 */
public final class CompositeSubscription implements Subscription {
    final SubscriptionList subscriptions = new SubscriptionList();

    public void add(Subscription disposable) {
        if (disposable == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        } else {
            // RxJava's SubscriptionList unsubscribes a subscription added after the list itself
            // was unsubscribed, instead of keeping it.
            this.subscriptions.add(disposable);
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return this.subscriptions.isUnsubscribed();
    }

    @Override
    public void unsubscribe() {
        this.subscriptions.unsubscribe();
    }
}
