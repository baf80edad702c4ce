/*
 * Records folders by path so that a folder's title can be looked up and its child folders listed.
 * addFolder takes the parent from the text before the last "/", stores the entry's name as the
 * title for the path, and appends the entry to the parent's child list. getTitle and getFolders
 * read those two maps. Both maps are keyed by the path's hashCode rather than the path string, and
 * each map is guarded by its own lock.
 */
package com.bo.fotoo.ui.folder;

import android.text.TextUtils;
import android.util.SparseArray;

import app.fileentry.PathEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import logging.Logger;

public class FolderTitleRegistry {
  private static int compareByTitle(PathEntry e1, PathEntry e2) {
    return String.CASE_INSENSITIVE_ORDER.compare(e1.name, e2.name);
  }

  /**
   * Orders entries by name, ignoring case, so "apple" sorts before "Banana".
   */
  public static final Comparator<PathEntry> TITLE_COMPARATOR =
      (ci1, ci2) -> compareByTitle(ci1, ci2);

  private final String tag = getClass().getSimpleName();
  private final SparseArray<String> titles;
  private final SparseArray<List<PathEntry>> foldersByParent;

  public FolderTitleRegistry() {
    titles = new SparseArray<>();
    foldersByParent = new SparseArray<>();
  }

  public String getTitle(String path) {
    String title = null;
    if (path != null) {
      synchronized (titles) {
        title = titles.get(path.hashCode());
      }
    }
    // title is null when the path was never added or when path is null.
    Logger.debug(tag, "get title of path %s: %s", path, title);
    return title;
  }

  public void addFolder(String path, PathEntry cloudItemInfo) {
    if (TextUtils.isEmpty(path)) {
      Logger.error(tag, "invalid path: "+ path);
      return;
    }

    int idx = path.lastIndexOf("/");
    // A path with no "/" has no parent to be filed under, so it is rejected like an empty one.
    if (idx == -1) {
      Logger.error(tag, "invalid path: "+ path);
      return;
    }

    // For example, "/a/b" has its last slash at index 2 and gets parent "/a". "/a" has its last
    // slash at index 0, so the empty parent becomes the root "/".
    String parent = path.substring(0, idx);
    parent = TextUtils.isEmpty(parent) ? "/" : parent;

    synchronized (titles) {
      // A repeated path returns here before the child list is touched, so its entry is not
      // appended a second time.
      if (titles.get(path.hashCode()) != null) {
        Logger.error(tag, "folder already added: "+ cloudItemInfo.name);
        return;
      }

      Logger.debug(tag, "folder %s has name %s", cloudItemInfo.path, cloudItemInfo.name);
      titles.put(path.hashCode(), cloudItemInfo.name);
    }

    synchronized (foldersByParent) {
      List<PathEntry> children = foldersByParent.get(parent.hashCode());
      if (children == null) {
        children = new ArrayList<>();
        foldersByParent.put(parent.hashCode(), children);
      }

      Logger.debug(tag, "adding "+ cloudItemInfo.path);
      children.add(cloudItemInfo);
    }
  }

  public List<PathEntry> getFolders(String path) {
    if (TextUtils.isEmpty(path)) {
      // Null or empty means the root, the same "/" that addFolder gives top-level folders.
      path = "/";
    }

    List<PathEntry> list;
    synchronized (foldersByParent) {
      list = foldersByParent.get(path.hashCode());

      if (list != null && list.size() > 0) {
        // Sorts the stored list in place by name, ignoring case, under the lock that addFolder
        // takes. Callers receive the registry's own list.
        Collections.sort(list, TITLE_COMPARATOR);
      }
    }

    // null when nothing was added under this path.
    return list;
  }
}
