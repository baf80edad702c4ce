package com.onedrive.sdk.http;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public class OneDriveServiceException extends ClientException {
    public OneDriveServiceException(String message, OneDriveErrorCodes code) {
        super(message, null, code);
    }
}
