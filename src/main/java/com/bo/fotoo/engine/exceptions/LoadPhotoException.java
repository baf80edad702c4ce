/*
 * Unchecked error whose message names the photo descriptor that failed to load.
 */
package com.bo.fotoo.engine.exceptions;

import app.photo2.PhotoDescriptor;

public class LoadPhotoException extends RuntimeException {

  public LoadPhotoException(PhotoDescriptor descriptor) {
    super("failed to load photo: " + descriptor);
  }
}
