package com.onedrive.sdk.extensions;

import java.io.InputStream;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface IItemRequestBuilder {
    IItemRequest buildRequest();

    IItemCollectionRequestBuilder getChildren();

    IItemStreamRequestBuilder getContent();

    interface IItemRequest {
        Item get();
    }

    interface IItemStreamRequestBuilder {
        IItemStreamRequest buildRequest();
    }

    interface IItemStreamRequest {
        InputStream get();
    }
}
