/*
 * Base for dream-screen handlers. It keeps the hosting dream service, logs each lifecycle callback
 * with the instance hash, and collects Rx subscriptions so they can all be released together.
 * Subclasses start work through addDisposable, which runs the call at once and records the
 * subscription it returns. Detaching from the window unsubscribes everything collected so far.
 */
package com.bo.fotoo.ui.dream;

import android.content.res.Configuration;

import app.activity.SubscriptionCall;

import app.dream.DreamEventListener;
import app.dream.DreamServiceBase;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import logging.Logger;

public abstract class BaseDreamService implements DreamEventListener {
  protected final String tag = getClass().getSimpleName();
  protected final DreamServiceBase host;
  protected final CompositeSubscription disposables;

  public BaseDreamService(DreamServiceBase host) {
    this.host = host;
    disposables = new CompositeSubscription();
  }

  @Override
  public void onDreamStopped() {
    Logger.debug(tag, "onDreamingStopped %d", hashCode());
  }

  @Override
  public void onDreamStarted() {
    Logger.debug(tag, "onDreamingStarted %d", hashCode());
  }

  public DreamServiceBase getHost() {
    return host;
  }

  protected Subscription addDisposable(SubscriptionCall disposable) {
    // The call is invoked here, so the work it starts begins before this method returns.
    Subscription unsubscribe = disposable.invoke();
    disposables.add(unsubscribe);
    return unsubscribe;
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    Logger.debug(tag, "onConfigurationChanged %d", hashCode());
  }

  @Override
  public void onDetachedFromWindow() {
    Logger.debug(tag, "onDetachedFromWindow %d", hashCode());
    // clear() unsubscribes every collected subscription but leaves the composite usable, so
    // addDisposable still works if the service is attached again.
    disposables.clear();
  }
}
