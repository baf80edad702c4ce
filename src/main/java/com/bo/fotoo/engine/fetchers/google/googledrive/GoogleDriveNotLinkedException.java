/*
 * Unchecked exception carrying the fixed message that Google Drive is not linked.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive;

public class GoogleDriveNotLinkedException extends RuntimeException {

  public GoogleDriveNotLinkedException() {
    super("google drive not linked");
  }

}
