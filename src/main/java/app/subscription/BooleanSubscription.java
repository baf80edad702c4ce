/*
 * Keeps a lazily created set of child subscriptions guarded by one volatile flag. add, remove,
 * clearSubscriptions and unsubscribe read the flag first without locking, then recheck it inside
 * synchronized (this) before touching the set. Child unsubscribe calls are made only after leaving
 * the lock. Once unsubscribe has run, the set is dropped and any later add releases its argument
 * at once.
 */
package app.subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

public final class BooleanSubscription implements Subscription {
    private volatile boolean unsubscribed;
    private Set<Subscription> subscriptions;

    // Unsubscribes every entry and rethrows the errors collected on the way
    private static void unsubscribeAll(Collection<Subscription> collection) {
        if (collection != null) {
            List<Throwable> errors = null;

            for (Subscription subscription : collection) {
                try {
                    subscription.unsubscribe();
                } catch (Throwable e) {
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }

                    errors.add(e);
                }
            }

            Exceptions.throwIfAny(errors);
        }
    }

    public void add(Subscription disposable) {
        // An already released child is ignored entirely, neither stored nor unsubscribed again.
        if (!disposable.isUnsubscribed()) {
            if (!this.unsubscribed) {
                synchronized (this) {
                    if (!this.unsubscribed) {
                        if (this.subscriptions == null) {
                            // A HashSet stores each child once, so adding the same one twice keeps
                            // a single entry.
                            this.subscriptions = new HashSet(4);
                        }

                        this.subscriptions.add(disposable);
                        return;
                    }
                }
            }

            // Reached only when this container is already unsubscribed.
            disposable.unsubscribe();
        }
    }

    /**
     * Releases the current children but leaves the container open for further adds.
     */
    public void clearSubscriptions() {
        if (!this.unsubscribed) {
            Set set;
            synchronized (this) {
                if (this.unsubscribed) {
                    return;
                }

                if (this.subscriptions == null) {
                    return;
                }

                set = this.subscriptions;
                this.subscriptions = null;
            }

            unsubscribeAll(set);
        }
    }

    public void remove(Subscription disposable) {
        if (!this.unsubscribed) {
            boolean removed;
            synchronized (this) {
                if (this.unsubscribed || this.subscriptions == null) {
                    return;
                }

                removed = this.subscriptions.remove(disposable);
            }

            // Only a child actually found in the set is unsubscribed; an unknown one is left
            // untouched.
            if (removed) {
                disposable.unsubscribe();
            }

        }
    }

    @Override
    public boolean isUnsubscribed() {
        return this.unsubscribed;
    }

    @Override
    public void unsubscribe() {
        if (!this.unsubscribed) {
            Set subscriptions;
            synchronized (this) {
                if (this.unsubscribed) {
                    return;
                }

                // Set under the lock before the set is taken, so a concurrent add either lands in
                // that set or sees the flag and unsubscribes its argument.
                this.unsubscribed = true;
                subscriptions = this.subscriptions;
                this.subscriptions = null;
            }

            unsubscribeAll(subscriptions);
        }
    }
}
