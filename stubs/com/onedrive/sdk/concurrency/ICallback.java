package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
