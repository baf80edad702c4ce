package com.bo.fotoo.engine.fetchers.google.googledrive;

import v8.a_2;

public interface GoogleDriveCall<T> {

  /**
   * Any exception may escape; fetchFolderName catches all of them and returns null.
   */
  T call(a_2 client) throws Exception;
}
