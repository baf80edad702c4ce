/*
 * Unchecked exception carrying the fixed message that no photo is available.
 */
package com.bo.fotoo.engine.exceptions;

public class NoPhotoException extends RuntimeException {

  public NoPhotoException() {
    super("no photo is available");
  }
}
