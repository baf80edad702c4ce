package com.onedrive.sdk.core;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public class ClientException extends RuntimeException {
    private final OneDriveErrorCodes code;

    public ClientException(String message, Throwable cause, OneDriveErrorCodes code) {
        super(message, cause);
        this.code = code;
    }

    public boolean isError(OneDriveErrorCodes code) {
        return this.code == code;
    }
}
