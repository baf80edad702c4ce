/*
 * Unchecked exception whose message names an item and the parent it was expected under: parent "a"
 * and item "b" give "item b not belong to parent a".
 */
package com.bo.fotoo.engine.fetchers.onedrive;

public class ParentMismatchedException extends RuntimeException {
  public ParentMismatchedException(String parent, String item) {
    super("item " + item + " not belong to parent " + parent);
  }
}
