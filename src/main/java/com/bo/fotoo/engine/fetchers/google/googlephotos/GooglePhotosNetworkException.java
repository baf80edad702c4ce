/*
 * Reports a failed request as an IOException that keeps the status code and message as public
 * fields. The base message joins them, so 404 and "not found" give "code: 404, message: not
 * found".
 */
package com.bo.fotoo.engine.fetchers.google.googlephotos;

import java.io.IOException;

public class GooglePhotosNetworkException extends IOException {
  public final int statusCode;
  public final String message;

  public GooglePhotosNetworkException(int statusCode, String message) {
    super("code: " + statusCode + ", message: " + message);
    this.statusCode = statusCode;
    this.message = message;
  }
}
