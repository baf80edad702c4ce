package com.bo.fotoo.ui.dream;

import android.content.res.Configuration;

import app.activity.SubscriptionCall;

import app.dream.DreamEventListener;
import app.dream.DreamServiceBase;

import sh.l_2;

import logging.Logger;

public class BaseDreamService implements DreamEventListener {
  /**
   * Uses the runtime subclass name, so logs show the concrete service.
   */
  protected final String tag = getClass().getSimpleName();
  protected final DreamServiceBase host;
  protected final ii.b_2 disposables;

  public BaseDreamService(DreamServiceBase host) {
    this.host = host;
    disposables = new ii.b_2();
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

  /**
   * Subscribes at once, hands the handle to the disposables container, and also returns it.
   */
  protected l_2 addDisposable(SubscriptionCall disposable) {
    l_2 unsubscribe = disposable.subscribe();
    disposables.a(unsubscribe);
    return unsubscribe;
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    Logger.debug(tag, "onConfigurationChanged %d", hashCode());
  }

  @Override
  public void onDetachedFromWindow() {
    Logger.debug(tag, "onDetachedFromWindow %d", hashCode());
    // Only detach acts on the disposables container; dream start and stop just log.
    disposables.b();
  }
}
