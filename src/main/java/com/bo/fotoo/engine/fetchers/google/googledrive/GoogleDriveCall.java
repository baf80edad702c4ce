/*
 * One request run against a supplied Drive client, which may throw any exception.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive;

import com.google.api.services.drive.Drive;

public interface GoogleDriveCall<T> {

  T call(Drive client) throws Exception;
}
