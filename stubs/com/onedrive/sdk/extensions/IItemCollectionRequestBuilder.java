package com.onedrive.sdk.extensions;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface IItemCollectionRequestBuilder {
    IItemCollectionRequest buildRequest();

    interface IItemCollectionRequest {
        IItemCollectionPage get();
    }
}
