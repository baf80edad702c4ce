package app.activity

import rx.Subscription

/**
 * Makes a subscription when called; followers and activities keep what it returns.
 */
fun interface SubscriptionCall {
    operator fun invoke(): Subscription
}
