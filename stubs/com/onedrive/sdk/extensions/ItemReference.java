package com.onedrive.sdk.extensions;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public class ItemReference {
    public String driveId;
    public String id;
    public String path;
}
