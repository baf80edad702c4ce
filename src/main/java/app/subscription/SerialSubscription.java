package app.subscription;

import app.reactive.Disposable;
import app.reactive.holder.SubscriptionHolder;

/**
 * Wraps one SubscriptionHolder; get, set and unsubscribe all delegate to it.
 */
public final class SerialSubscription implements Disposable {
    final SubscriptionHolder current = new SubscriptionHolder();

    public Disposable get() {
        return this.current.get();
    }

    /**
     * Null throws IllegalArgumentException; anything else is handed to the holder.
     */
    public void set(Disposable disposable) {
        if (disposable == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        } else {
            this.current.set(disposable);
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
