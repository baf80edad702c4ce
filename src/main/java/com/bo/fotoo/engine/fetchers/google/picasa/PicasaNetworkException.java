/*
 * I/O exception that keeps a numeric status code in a public field; its message reads, for
 * example, "code: 404, message: x".
 */
package com.bo.fotoo.engine.fetchers.google.picasa;

import java.io.IOException;

public class PicasaNetworkException extends IOException {

    public final int statusCode;

    public PicasaNetworkException(int statusCode, String message) {
        super("code: " + statusCode + ", message: " + message);
        this.statusCode = statusCode;
    }

}
