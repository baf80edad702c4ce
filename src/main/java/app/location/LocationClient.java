/*
 * Sends location requests, settings checks and mock-mode switches to the bound service through the
 * i_2 cast from D(). Update callbacks are kept in maps keyed by listener key, so
 * removeLocationUpdates or the disconnect in c() can send a removal for each one.
 * isFeatureAvailable, checked against the a6.d_2 array from j(), picks between direct service
 * calls and fallbacks in getCurrentLocation and setMockMode.
 */
package app.location;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.location.b0_2;
import app.location.d0_2;
import app.location.g0_2;
import app.location.g_2;
import app.location.i_2;
import app.location.k_2;
import app.location.n_2;
import app.location.o_2;
import app.location.p_2;
import app.location.q_2;
import app.location.r_2;
import app.location.u_2;
import app.location.v_2;
import app.location.x0_2;
import app.location.y_2;
import app.location.z_2;

public final class LocationClient extends d6.h_2 {
	public static final int ZERO = 0;

	private final String clientName;
	/**
	 * Set only after setMockMode's service call returns; when true, c() switches mock mode off
	 * before disconnecting.
	 */
	private boolean mockMode;
	private final Map listenerHolders = new HashMap();
	/**
	 * Keyed by listener.b(), so each listener keeps one u_2 however often it requests updates.
	 */
	private final Map locationCallbacks = new HashMap();
	private final Map pendingListeners = new HashMap();

	public LocationClient(Context context, Looper looper, d6.e_2 callbacks, b6.d_2 connectionCallbacks, b6.i_2 failedCallbacks, String clientName) {
		super(context, looper, 23, callbacks, connectionCallbacks, failedCallbacks);
		this.clientName = clientName;
	}

	@Override
	protected final Bundle A() {
		Bundle bundle = new Bundle();
		bundle.putString("client_name", clientName);
		return bundle;
	}

	@Override
	protected final String E() {
		return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
	}

	@Override
	protected final String F() {
		return "com.google.android.location.internal.GoogleLocationManagerService.START";
	}

	@Override
	public final boolean S() { return true; }

	@Override
	public final void c() {
		// The cleanup holds this object's lock, which requestLocationUpdates also takes, so no
		// registration is added while the maps are cleared.
		synchronized (this) {
			if (a()) {
				try {
					synchronized (this.listenerHolders) {
						for (y_2 listener : (Collection<y_2>)this.listenerHolders.values()) {
							((i_2)D()).P0(d0_2.h1(listener, null));
						}
						// A map is cleared only after all its removals were sent; a failed send
						// skips to the catch, leaving that map and any later maps uncleared.
						this.listenerHolders.clear();
					}
					synchronized (this.locationCallbacks) {
						for (u_2 locationCallback : (Collection<u_2>)this.locationCallbacks.values()) {
							((i_2)D()).P0(d0_2.g1(locationCallback, null));
						}
						this.locationCallbacks.clear();
					}
					synchronized (this.pendingListeners) {
						for (v_2 pendingListener : (Collection<v_2>)this.pendingListeners.values()) {
							((i_2)D()).F0(new x0_2(2, null, pendingListener, null));
						}
						this.pendingListeners.clear();
					}
					// Goes through setMockMode, which also resets mockMode to false.
					if (this.mockMode) {
						this.setMockMode(false, new p_2(this));
					}
				}
				catch (Exception e) {
					Log.e("LocationClientImpl", "Client disconnected before listeners could be cleaned up", e);
				}
			}
			// Runs even if cleanup failed or a() returned false.
			super.c();
		}
	}

	// the service must offer the feature in at least the requested version
	private final boolean isFeatureAvailable(a6.d_2 requested) {
		// A null array confirms nothing, so the result is false. The first entry whose g1()
		// matches is compared by h1(): requested 2 against found 3 gives true, against found 1
		// gives false.
		a6.d_2[] available = j();
		if (available == null) {
			return false;
		} else {
			int length = available.length;
			a6.d_2 found = null;
			for (int i = 0; i < length; ++i) {
				a6.d_2 feature = available[i];
				if (requested.g1().equals(feature.g1())) {
					found = feature;
					break;
				}
			}
			if (found == null) {
				return false;
			} else {
				return found.h1() >= requested.h1();
			}
		}
	}

	@Override
	public final int h() { return 11717000; }

	public final void requestLocationUpdates(b0_2 request, com.google.android.gms.common.api.internal.d_2 listener, g_2 callback) throws RemoteException {
		// A null key is logged with a fresh RuntimeException for its stack trace; nothing is
		// stored or sent.
		com.google.android.gms.common.api.internal.d_2.a_2 key = listener.b();
		if (key == null) {
			Log.e("LocationClientImpl", "requested location updates on dead listener", new RuntimeException());
		} else {
			y();
			synchronized (this) {
				u_2 locationCallback;
				// Get-or-create under the map lock: a repeated request for the same key reuses the
				// stored u_2 in a new d0_2.
				synchronized (this.locationCallbacks) {
					locationCallback = (u_2)this.locationCallbacks.get(key);
					if (locationCallback == null) {
						locationCallback = new u_2(listener);
						this.locationCallbacks.put(key, locationCallback);
					}
				}
				i_2 service = (i_2)D();
				String tag = key.a();
				service.P0(new d0_2(1, request, null, locationCallback, null, (IBinder)callback, tag));
			}
		}
	}

	public final void setMockMode(boolean status, b6.e_2 callbacks) throws RemoteException {
		// With feature y6.k0_2.g, s0 receives the callbacks; otherwise k0 gets only the flag and
		// callbacks is answered at once with Status.O4.
		if (this.isFeatureAvailable(y6.k0_2.g)) {
			((i_2)D()).s0(status, callbacks);
		} else {
			((i_2)D()).k0(status);
			callbacks.e0(Status.O4);
		}
		this.mockMode = status;
	}

	public final void checkLocationSettings(y6.f_2 request, b6.c_2 resultListener, String permissionId) throws RemoteException {
		d6.r_2.b(request != null, "locationSettingsRequest can't be null nor empty.");
		d6.r_2.b(resultListener != null, "listener can't be null.");
		z_2 listener = new z_2(resultListener);
		i_2 service = (i_2)D();
		service.p0(request, listener, null);
	}

	public final void getCurrentLocation(CurrentLocationRequest request, CancellationToken cancellationToken, k_2 callbacks) throws RemoteException {
		// With feature y6.k0_2.e the request goes straight to a0, and cancellation reaches the
		// returned token through an n_2.
		if (this.isFeatureAvailable(y6.k0_2.e)) {
			d6.l_2 statusToken = ((i_2)D()).a0(request, callbacks);
			if (cancellationToken != null) {
				cancellationToken.b(new n_2(statusToken));
			}

		} else {
			// fall back to a location update request
			final AtomicReference onResultListenerHolder = new AtomicReference();
			o_2 listener = new o_2(this, onResultListenerHolder);
			com.google.android.gms.common.api.internal.d_2 onResultListener = com.google.android.gms.common.api.internal.e_2.a(new q_2(this, callbacks, listener), g0_2.a(Looper.getMainLooper()), y6.c_2.class.getSimpleName());
			onResultListenerHolder.set(onResultListener);
			if (cancellationToken != null) {
				cancellationToken.b(listener);
			}

			// Copies request.j1() and request.g1() into the LocationRequest, passes 0 to l1 and
			// k1, then applies request.i1() to the b0_2 wrapper.
			LocationRequest locationRequest = LocationRequest.g1();
			locationRequest.m1(request.j1());
			locationRequest.l1(0L);
			locationRequest.k1(0L);
			locationRequest.j1(request.g1());
			b0_2 lr = b0_2.g1(null, locationRequest);
			lr.Q4 = true;
			lr.h1(request.i1());
			// Routing through requestLocationUpdates stores the listener in locationCallbacks,
			// where removeLocationUpdates and c() find it.
			this.requestLocationUpdates(lr, onResultListener, new r_2(this, callbacks));
		}
	}

	public final void removeLocationUpdates(com.google.android.gms.common.api.internal.d_2.a_2 listenerKey, g_2 statusCallback) throws RemoteException {
		d6.r_2.k(listenerKey, "Invalid null listener key");
		// A key not in the map sends nothing, and statusCallback is then never called.
		synchronized (this.locationCallbacks) {
			u_2 locationCallback = (u_2)this.locationCallbacks.remove(listenerKey);
			if (locationCallback != null) {
				locationCallback.zzc();
				i_2 service = (i_2)D();
				service.P0(d0_2.g1(locationCallback, statusCallback));
			}
		}
	}

	@Override
	protected final android.os.IInterface s(IBinder service) {
		i_2 connectedService = null;
		if (service != null) {
			// A same-process object that is an i_2 is used directly; anything else is wrapped in
			// u6.h_2, and a null binder yields null.
			android.os.IInterface localInterface = service.queryLocalInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");
			connectedService = localInterface instanceof i_2? (i_2)localInterface: new u6.h_2(service);
		}
		return connectedService;
	}

	@Override
	public final a6.d_2[] v() {
		return y6.k0_2.j;
	}
}
