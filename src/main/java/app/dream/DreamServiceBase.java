/*
 * Base DreamService that forwards its lifecycle, configuration and key events to two registered
 * lists: DreamEventListener objects and ActivityFollower key handlers. The lifecycle overrides
 * call the superclass first; key dispatch calls it last, and only when nobody handled the event.
 * Where both lists are told, listeners come before handlers, each list in registration order.
 * Dream start runs each handler's onStart then onResume, and dream stop runs its onPause then
 * onStop. Window attach and detach are also reported to AppLifeCycleMonitor.getInstance().
 */
package app.dream;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.service.dreams.DreamService;
import android.view.KeyEvent;

import app.activity.ActivityFollower;
import app.alarm.AppLifeCycleMonitor;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class DreamServiceBase extends DreamService {

	/**
	 * Uses getClass, so a subclass gets its own simple name here, not DreamServiceBase.
	 */
	protected final String simpleName = this.getClass().getSimpleName();

	// our action helper variables
	protected final DreamServiceBase dreamService = this;
	protected final CompositeSubscription helper = new CompositeSubscription();
	/**
	 * These are plain ArrayLists, so a duplicate registration is called once per add. Adding from
	 * inside a callback while that list is being iterated makes its iterator throw
	 * ConcurrentModificationException.
	 */
	private final List<DreamEventListener> listeners = new ArrayList<>();
	private final List<ActivityFollower> keyHandlers = new ArrayList<>();

	public DreamServiceBase() {}


	public void addKeyHandler(final ActivityFollower keyHandler)
	{
		this.keyHandlers.add(keyHandler);
	}
	public void addListener(final DreamEventListener listener)
	{
		this.listeners.add(listener);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		boolean handled = false;
		// Every listener is called first, then every key handler; the default dispatch runs unless
		// one of them handled the event.
		for(final DreamEventListener l : this.listeners) { handled = l.dispatchKeyEvent(event) || handled; }
		// Handlers see only key-down events; key-up and other actions reach the listeners alone.
		if(KeyEvent.ACTION_DOWN == event.getAction())
		{
			// The call sits left of || so that one handler returning true does not short-circuit
			// the rest.
			for(final ActivityFollower h : this.keyHandlers) { handled = h.onKeyDown(event.getKeyCode(), event) || handled; }
		}
		return handled || super.dispatchKeyEvent(event);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		AppLifeCycleMonitor.getInstance().onDreamAttached(this);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A null configuration still goes to super but skips both lists.
		if(null != newConfig)
		{
			for (final DreamEventListener l : this.listeners) { l.onConfigurationChanged(newConfig); }
			for (final ActivityFollower h : this.keyHandlers) { h.onConfigurationChanged(newConfig); }
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		AppLifeCycleMonitor.getInstance().onDreamDetached(this);
		// Handlers get onDestroy on detach, yet neither list is cleared, so both stay registered
		// on this service.
		for(final DreamEventListener l : this.listeners) { l.onDetachedFromWindow(); }
		for (final ActivityFollower h : this.keyHandlers) { h.onDestroy(); }
	}

	@Override
	public void onDreamingStarted()
	{
		super.onDreamingStarted();
		for(final DreamEventListener l : this.listeners) { l.onDreamStarted(); }
		for (final ActivityFollower h : this.keyHandlers) { h.onStart(); h.onResume(); }
	}

	@Override
	public void onDreamingStopped()
	{
		super.onDreamingStopped();
		for(final DreamEventListener l : this.listeners) { l.onDreamStopped(); }
		for (final ActivityFollower h : this.keyHandlers) { h.onPause(); h.onStop(); }
	}
}
