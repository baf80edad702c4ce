/*
 * Subclasses supply a tag, a service type and a request code. requestAuth starts a scope request
 * under that code, and onActivityResult later claims only results carrying the same code. A
 * successful result becomes the pending account and is passed to onAccountSelected, while a failed
 * one notifies every live listener. saveState and restoreState carry the pending account across
 * recreation under a key suffixed with the service type, so helpers for different services can
 * share one Bundle.
 */
package accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bo.fotoo.engine.fetchers.google.GoogleSignInHelper;
import com.google.android.gms.auth.GoogleAuthException;

import net.openid.appauth.AuthorizationException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import app.photo2.PermissionActivityHost;
import logging.Logger;

/**
 * Base of the Google account helpers (Drive, Photos): signs in for a scope through
 * GoogleSignInHelper, takes the result under getRequestCode(), fetches tokens for the chosen
 * account and tells listeners when the sign-in failed.
 */
public abstract class GoogleAccountHelper {

    /** Told when the account's sign-in failed, so a screen can refresh or close. */
    public interface RefreshListener {
        void onRefreshRequested();
    }

    /**
     * Prefix of the saved-state key; the service type is appended, so service type 1 saves under
     * "google_account_1".
     */
    private static final String KEY_ACCOUNT = "google_account_";

    protected final Context context;
    protected final PermissionActivityHost host;
    protected final GoogleSignInHelper signInHelper;
    /**
     * Weak references, so registering does not keep a screen alive; CopyOnWriteArrayList lets
     * onAuthFailed and removeListener iterate over a snapshot while entries are removed.
     */
    private final CopyOnWriteArrayList<WeakReference<RefreshListener>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Email of the last successful sign-in or restored state; null until then, and saved even when
     * null.
     */
    private String pendingAccount;

    protected GoogleAccountHelper(Context context, PermissionActivityHost host, GoogleSignInHelper signInHelper) {
        this.context = context;
        this.host = host;
        this.signInHelper = signInHelper;
    }

    protected abstract String getTag();

    /** 0 Drive, 1 Photos: the sign-in helper keeps accounts per service. */
    protected abstract int getServiceType();

    protected abstract int getRequestCode();

    /** An account was signed in for the scope. */
    protected abstract void onAccountSelected(String accountName);

    /** An account signed in before was restored from saved state. */
    protected void onAccountLoaded(String accountName) {
    }

    protected void requestAuth(String scope) {
        signInHelper.requestScopes(getServiceType(), getRequestCode(), new String[]{scope});
    }

    protected String getToken(String accountName, String[] scopes)
            throws IOException, GoogleAuthException, AuthorizationException {
        return signInHelper.getAccessToken(getServiceType(), accountName, scopes);
    }

    protected void onAuthFailed() {
        // Cleared references are skipped here, not removed; only removeListener prunes them.
        for (WeakReference<RefreshListener> ref : listeners) {
            RefreshListener l = ref.get();
            if (l != null) {
                l.onRefreshRequested();
            }
        }
    }

    protected void showPlayServicesError(Activity activity, int code) {
        signInHelper.showPlayServicesError(activity, code);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode()) {
            return false;
        }
        // A non-OK result code or a missing intent counts as failure without asking the sign-in
        // helper; a null email from the helper is treated the same way.
        String email = resultCode == Activity.RESULT_OK && data != null
                ? signInHelper.handleSignInResult(getServiceType(), data) : null;
        if (email == null) {
            Logger.info(getTag(), "sign-in failed or canceled");
            onAuthFailed();
        } else {
            pendingAccount = email;
            onAccountSelected(email);
        }
        // True whenever the request code matched, failure included, so the result is reported as
        // handled.
        return true;
    }

    public boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Claims no permission result; a subclass may override this to handle its own.
        return false;
    }

    public void saveState(Bundle outState) {
        outState.putString(KEY_ACCOUNT + getServiceType(), pendingAccount);
    }

    public void restoreState(Bundle savedInstanceState) {
        // Overwrites pendingAccount with null when the key is absent; onAccountLoaded runs only
        // for a saved account.
        pendingAccount = savedInstanceState.getString(KEY_ACCOUNT + getServiceType());
        if (pendingAccount != null) {
            onAccountLoaded(pendingAccount);
        }
    }

    public void addListener(RefreshListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(RefreshListener listener) {
        for (WeakReference<RefreshListener> ref : listeners) {
            RefreshListener l = ref.get();
            // Also drops references whose listener has been collected.
            if (l == null || l == listener) {
                listeners.remove(ref);
            }
        }
    }
}
