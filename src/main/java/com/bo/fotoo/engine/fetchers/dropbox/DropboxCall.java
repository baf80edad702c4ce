package com.bo.fotoo.engine.fetchers.dropbox;

import com.dropbox.core.DbxException;

import g4.a_2;

/**
 * One request run by DropboxHelper.executeRequest, which passes in the client.
 */
public interface DropboxCall<T> {
  T call(a_2 client) throws DbxException;
}
