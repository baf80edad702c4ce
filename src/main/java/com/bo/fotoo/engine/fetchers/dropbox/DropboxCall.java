/*
 * One request run against a supplied Dropbox client, returning its result and passing DbxException
 * on.
 */
package com.bo.fotoo.engine.fetchers.dropbox;

import com.dropbox.core.DbxException;

import com.dropbox.core.v2.DbxClientV2;

public interface DropboxCall<T> {
  T call(DbxClientV2 client) throws DbxException;
}
