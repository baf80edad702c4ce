/*
 * Unchecked exception carrying the fixed message that Dropbox is not linked.
 */
package com.bo.fotoo.engine.fetchers.dropbox;

public class DropboxNotLinkedException extends RuntimeException {

  public DropboxNotLinkedException() {
    super("dropbox not linked");
  }
}
