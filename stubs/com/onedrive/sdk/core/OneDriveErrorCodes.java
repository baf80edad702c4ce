package com.onedrive.sdk.core;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public enum OneDriveErrorCodes {
    AuthenticationCancelled, AuthenticationFailure, ItemNotFound, GeneralException
}
