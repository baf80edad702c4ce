package com.bo.fotoo.engine.fetchers.dropbox;

import com.dropbox.core.DbxException;

/**
 * TLS 1.2 is not usable on this device; the cause tells why.
 */
public class DbxTls12Exception extends DbxException {
    public DbxTls12Exception(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
