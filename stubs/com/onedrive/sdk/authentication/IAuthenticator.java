package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface IAuthenticator {
    void logout(ICallback<Void> callback);
}
