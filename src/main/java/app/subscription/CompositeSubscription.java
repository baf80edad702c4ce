package app.subscription;

import app.reactive.Disposable;
import app.reactive.holder.SubscriptionHolder;

/**
 * All state lives in the SubscriptionHolder; this class only adds the null check.
 */
public final class CompositeSubscription implements Disposable {
    final SubscriptionHolder subscriptions = new SubscriptionHolder();

    /**
     * Null is rejected here, before it reaches the holder.
     */
    public void add(Disposable disposable) {
        if (disposable == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        } else {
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
