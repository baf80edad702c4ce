/*
 * Unchecked exception whose message gives the simple class names of a photo descriptor and of the
 * fetcher that did not recognize it.
 */
package com.bo.fotoo.engine.exceptions;

import app.photo2.PhotoDescriptor;

import lanbeto.PhotoFetcher;

public class FetcherMismatchException extends RuntimeException {

  public FetcherMismatchException(PhotoDescriptor descriptor, PhotoFetcher queue) {
    super("descriptor " + descriptor.getClass().getSimpleName()
            + " not recognized by fetcher " + queue.getClass().getSimpleName());
  }
}
