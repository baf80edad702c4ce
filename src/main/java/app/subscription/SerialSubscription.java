/*
 * Holds one replaceable subscription so that a new one can take the slot of the previous.
 */
package app.subscription;

import rx.Subscription;
import rx.internal.subscriptions.SequentialSubscription;

/**
 * Wraps one SequentialSubscription; get, set and unsubscribe all delegate to it.
 */
public final class SerialSubscription implements Subscription {
    final SequentialSubscription current = new SequentialSubscription();

    public Subscription get() {
        return this.current.get();
    }

    public void set(Subscription disposable) {
        if (disposable == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        } else {
            // SequentialSubscription.update unsubscribes the subscription it replaces, and once
            // this holder is unsubscribed, the one passed in is unsubscribed at once.
            this.current.update(disposable);
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return this.current.isUnsubscribed();
    }

    @Override
    public void unsubscribe() {
        this.current.unsubscribe();
    }
}
