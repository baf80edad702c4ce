package com.onedrive.sdk.extensions;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface IDriveRequestBuilder {
    IItemRequestBuilder getItems(String id);

    IItemRequestBuilder getRoot();
}
