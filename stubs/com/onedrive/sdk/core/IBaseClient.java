package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface IBaseClient {
    IAuthenticator getAuthenticator();
}
