/*
 * Walks the Dropbox folders selected in settings and reports each image file that passes the
 * filters to a listener as a DropboxPhoto. sync reads the selected and excluded folders,
 * scanFolder lists each folder recursively through the helper and follows continuation cursors,
 * and processEntries filters every page. The listener and cancel signal are set through setters
 * and read at each step; cancellation is polled between folders, pages and entries and ends the
 * scan without an error. A folder whose first listing fails with a path error is removed from the
 * saved selection.
 */
package com.bo.fotoo.engine.fetchers.dropbox;

import android.text.TextUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.ListFolderErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderError;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import logging.Logger;

import app.photo2.ImageFilter;

import lanbeto.CancelSignal;


import app.settings.Settings2;

import util.PathUtils;

public class DropboxPhotoSync {

  /**
   * Helper whose executeRequest runs each DropboxCall with a client it supplies.
   */
  private final DropboxHelper client;
  /**
   * When null, entries are still filtered but nothing is reported.
   */
  private PhotoListener listener;
  /**
   * When null, the scan can never be interrupted.
   */
  private CancelSignal cancelSignal;

  public DropboxPhotoSync(DropboxHelper helper) {
    client = helper;
  }

  /**
   * Lists one selected folder page by page. Only the first listing is guarded: a
   * ListFolderErrorException there is logged and the folder skipped, while anything thrown while
   * fetching later pages leaves through the throws clause and stops the whole sync.
   */
  private void scanFolder(final String folderPath, final List<String> excludeList)
          throws DbxException {
    ListFolderResult result;
    try {
      result = client.executeRequest(new DropboxCall<ListFolderResult>() {
        @Override
        public ListFolderResult call(DbxClientV2 client) throws DbxException {
          return listFolder(folderPath, client);
        }
      });
    } catch (ListFolderErrorException e) {
      // An error seen after cancellation counts as an interruption, so the folder is neither
      // logged as failing nor removed from settings.
      if (cancelSignal != null && cancelSignal.isCancelled()) {
        Logger.info("DbxPhotoSync", "sync interrupted");
        return;
      }
      Logger.error("DbxPhotoSync", e, "error listing folder %s", folderPath);
      ListFolderError error = e.errorValue;
      // A path error drops this folder from the saved selection; any other error keeps it and only
      // skips it this time.
      if (error != null && error.isPath()) {
        // the folder is not found
        Settings2.removeDropboxDirs(Collections.singletonList(folderPath));
      }
      result = null;
    }
    if (result == null) {
      return;
    }
    processEntries(result.getEntries(), excludeList);
    // Follow continuation cursors until result.getHasMore() is false; each page is processed before the
    // next one is requested.
    while (result.getHasMore()) {
      if (cancelSignal != null && cancelSignal.isCancelled()) {
        Logger.info("DbxPhotoSync", "sync interrupted");
        return;
      }
      final String cursor = result.getCursor();
      result = client.executeRequest(new DropboxCall<ListFolderResult>() {
        @Override
        public ListFolderResult call(DbxClientV2 client) throws DbxException {
          return listFolderContinue(cursor, client);
        }
      });
      if (result == null) {
        return;
      }
      processEntries(result.getEntries(), excludeList);
    }

  }

  private static ListFolderResult listFolder(String path, DbxClientV2 client) throws DbxException {
    // Recursive listing returns every descendant, so nested folders need no calls of their own and
    // one exclusion check per file covers them.
    return client.files().listFolderBuilder(path)
            .withRecursive(true)
            .start();
  }

  private static ListFolderResult listFolderContinue(String cursor, DbxClientV2 client) throws DbxException {
    return client.files().listFolderContinue(cursor);
  }

  private void processEntries(List<Metadata> entries, List<String> excludeList) {
    for (Metadata entry : entries) {
      if (cancelSignal != null && cancelSignal.isCancelled()) {
        Logger.info("DbxPhotoSync", "sync interrupted");
        return;
      }
      // Folders and other non-file entries fail the instanceof check; String.matches needs the
      // whole name to fit the image pattern.
      if (entry instanceof FileMetadata && entry.getName().matches(ImageFilter.imageNameRegex())) {
        // this is a file
        FileMetadata file = (FileMetadata) entry;
        String fileId = file.getId();
        String filePath = entry.getPathLower();
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(filePath)) {
          Logger.warn("DbxPhotoSync", "photo invalid: id=%s path=%s", fileId, filePath);
          continue;
        }
        String name = PathUtils.getFileName(filePath);
        // The check is on the file's own name: a file whose name starts with a dot is skipped even
        // when it matches the image pattern.
        if (TextUtils.isEmpty(name) || name.startsWith(".")) {
          Logger.warn("DbxPhotoSync", "skip photo under hidden dir: id=%s %s", fileId, filePath);
          continue;
        }

        String dirPath = PathUtils.dirPath(filePath);
        if (dirPath == null) {
          // can't get the dir path
          Logger.warn("DbxPhotoSync", "cannot get dir path for photo: id=%s path=%s", fileId, filePath);
          continue;
        }
        // check if the photo is in the excluded list
        boolean excluded = false;
        // Whole-segment match on the directory: excluding "/Photos/Private" skips
        // "/Photos/Private/2019/a.jpg".
        for (String excludePath : excludeList) {
          if (Settings2.isUnder(dirPath, excludePath)) {
            excluded = true;
            break;
          }
        }
        if (excluded) {
          Logger.info("DbxPhotoSync", "skip photo in excluded dir: id=%s path=%s", fileId, filePath);
          continue;
        }
        // The record takes the file id, the lower-case path, the display path as its name, and the
        // server-modified time in epoch milliseconds.
        if (listener != null) {
          listener.onPhoto(new DropboxPhoto(
                  fileId,
                  filePath,
                  entry.getPathDisplay(),
                  file.getServerModified().getTime()
          ));
        }
      }
    }
  }

  /**
   * Must be set before sync to receive photos; it is called once per accepted file, on the thread
   * running sync.
   */
  public void setListener(PhotoListener listener) {
    this.listener = listener;
  }

  public void setCancelSignal(CancelSignal cancelSignal) {
    this.cancelSignal = cancelSignal;
  }

  public void sync() throws DbxException {
    long start = System.currentTimeMillis();
    String[] dirsToScan = Settings2.getDropboxDirsNow();
    if (dirsToScan == null || dirsToScan.length <= 0) {
      Logger.info("DbxPhotoSync", "no dropbox folder selected");
    } else {
      // get the dropbox exclude dirs
      String[] excluded = Settings2.getDropboxExcludeDirsNow();
      // A null exclusion list becomes an empty one, so every file passes the exclusion check.
      List<String> excludedPaths = new ArrayList<>(excluded == null ? 0 : excluded.length);
      if (excluded != null) {
        Collections.addAll(excludedPaths, excluded);
      }
      Logger.info("DbxPhotoSync", "dropbox excluded folders: %s", excludedPaths);
      for (String dir : dirsToScan) {
        if (cancelSignal != null && cancelSignal.isCancelled()) {
          Logger.info("DbxPhotoSync", "sync interrupted %s", cancelSignal);
          return;
        }
        Logger.info("DbxPhotoSync", "scanning dropbox folder %s", dir);
        // Any DbxException from one folder aborts the remaining folders.
        scanFolder(dir, excludedPaths);
      }
    }
    long duration = System.currentTimeMillis() - start;
    // Milliseconds become seconds with one decimal, for example 2500 ms logs as 2.5 s.
    Logger.info("DbxPhotoSync", "completed scanning dropbox folders in %.1f s", duration / 1000.0f);
  }

  /**
   * Overlapping selections such as /a and /a/b list the same files twice, so a listener may
   * receive duplicates.
   */
  public interface PhotoListener {
    void onPhoto(DropboxPhoto photo);
  }

  /**
   * Equality and hash code use only id and path: two records of the same file with different times
   * or names are equal, so a set keeps just one.
   */
  public static class DropboxPhoto {
    public final String id;
    public final String path;
    public final String name;
    public final long time;

    DropboxPhoto(String id, String path, String name, long time) {
      this.id = id;
      this.path = path;
      this.name = name;
      this.time = time;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      DropboxPhoto that = (DropboxPhoto) o;

      if (id != null ? !id.equals(that.id) : that.id != null) return false;
      return path != null ? path.equals(that.path) : that.path == null;

    }

    @Override
    public int hashCode() {
      int result = id != null ? id.hashCode() : 0;
      result = 31 * result + (path != null ? path.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      return "Image{"
              + "id='" + id + '\''
              + ", path='" + path + '\''
              + ", time=" + time
              + '}';
    }
  }

}
