package com.onedrive.sdk.extensions;

import java.util.List;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface IItemCollectionPage {
    List<Item> getCurrentPage();

    /** Null on the last page. */
    IItemCollectionRequestBuilder getNextPage();
}
