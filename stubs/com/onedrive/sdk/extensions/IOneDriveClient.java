package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.IBaseClient;

/** Stand-in for the OneDrive SDK (onedrive-sdk-android, not on Maven Central): */
public interface IOneDriveClient extends IBaseClient {
    IDriveRequestBuilder getDrive();

    IDriveRequestBuilder getDrives(String driveId);
}
