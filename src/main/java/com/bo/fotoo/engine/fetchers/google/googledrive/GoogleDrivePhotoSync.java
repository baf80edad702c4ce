/*
 * Walks the Google Drive folders selected in settings and reports each non-hidden entry of the
 * image queries to a listener as a GoogleDrivePhoto. A selected folder is a slash-separated path
 * of folder ids, and its last segment is the folder listed. scanFolder pages through that folder's
 * images, then through its subfolders, and recurses into each named, non-hidden, non-excluded
 * subfolder with the subfolder id appended. The listener and cancel signal come from setters, and
 * cancellation is polled before queries, on pages and between subfolders. Query errors seen before
 * cancellation are rethrown unchecked, except that a 404 on an image query drops that path from
 * settings.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive;

import android.text.TextUtils;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import lanbeto.CancelSignal;

import app.settings.Settings2;

import com.google.api.services.drive.Drive;

import com.google.api.services.drive.model.File;

public class GoogleDrivePhotoSync {

  /**
   * Helper that builds the paged image and folder queries and runs single Drive requests.
   */
  private final GoogleDriveHelper client;
  /**
   * When null, folders are still walked but nothing is reported.
   */
  private PhotoListener listener;
  private CancelSignal cancelSignal;

  public GoogleDrivePhotoSync(GoogleDriveHelper helper) {
    client = helper;
  }

  /**
   * Scans the folder named by the last segment of an id path, then its subfolders; a given name is
   * used instead of a lookup.
   */
  private void scanFolder(final String path, String name, final List<String> excludeList) {
    if (TextUtils.isEmpty(path)) {
      Logger.log("failed to find images: [%s] is not a valid path", path);
      return;
    }
    // String.split drops trailing empty strings, so "a/b/" yields a and b, while "/" or "///"
    // yields no segments and is refused.
    String[] parents = path.split("/");
    if (parents.length == 0) {
      Logger.log("failed to find images: [%s] is not a valid path", path);
      return;
    }
    final String parentId = parents[parents.length - 1];
    // An empty last segment, or one equal to root or ___share___, is refused and nothing under it
    // is scanned.
    if (TextUtils.isEmpty(parentId)
            || "root".equals(parentId)
            || "___share___".equals(parentId)) {
      Logger.log("failed to find images: [%s] in path [%s] is not a valid parent", parentId, path);
      return;
    }
    final String resolvedFolderName;
    // Only top-level calls from sync pass no name; a failed lookup leaves the name null, and
    // photos then carry a null folder name.
    if (TextUtils.isEmpty(name)) {
      resolvedFolderName = fetchFolderName(parentId);
    } else {
      resolvedFolderName = name;
    }
    if (cancelSignal != null && cancelSignal.isCancelled()) {
      Logger.info("GDPhotoSync", "sync interrupted %s", cancelSignal);
      return;
    }
    Logger.info("GDPhotoSync",
            "scanning google drive folder [%s] path=%s parentId=%s",
            resolvedFolderName,
            path,
            parentId
    );
    // query for photos in the current folder in pages
    final GoogleDriveHelper.DriveFileQuery query = client.queryImages(parentId);
    query.setCallback(new GoogleDriveHelper.FileQueryCallback() {
      @Override
      public void onError(Exception e) {
        // After cancellation the error is treated as an interruption: the query is cancelled and
        // nothing is thrown.
        if (cancelSignal != null && cancelSignal.isCancelled()) {
          Logger.info("GDPhotoSync", "sync interrupted %s", cancelSignal);
          query.cancel();
          return;
        }
        // remove the folder from settings when it is not found
        if (e instanceof GoogleJsonResponseException) {
          com.google.api.client.googleapis.json.GoogleJsonError err = ((GoogleJsonResponseException) e).getDetails();
          if (err != null) {
            // A 404 removes this exact path string from the saved selection and swallows the
            // error.
            if (err.getCode() == 404) {
              Settings2.removeGdriveDirs(Collections.singletonList(path));
              return;
            }
          }
        }
        // This onError declares no checked exceptions, so any other error is wrapped in
        // RuntimeException to be thrown.
        throw new RuntimeException(e);
      }

      @Override
      public void onPage(String pageToken, List<GoogleDriveHelper.DriveFileEntry> entries)
              throws Exception {
        if (cancelSignal != null && cancelSignal.isCancelled()) {
          Logger.info("GDPhotoSync", "sync interrupted %s", cancelSignal);
          query.cancel();
          return;
        }
        for (GoogleDriveHelper.DriveFileEntry file : entries) {
          String name = file.name;
          // A null or dot-prefixed name counts as hidden and is skipped; the log only says whether
          // it was a folder or a file.
          if (name == null || name.startsWith(".")) {
            // hidden entry
            Logger.info("GDPhotoSync",
                    file.isFolder()
                            ? "skip hidden folder: %s"
                            : "skip hidden file: %s",
                    file.name
            );
            continue;
          }
          if (listener != null) {
            long dateTaken = file.modifiedTime;
            // path is the folder's id path, not the file's; the file is identified by id and name,
            // and the time is the entry's modified time.
            listener.onPhoto(new GoogleDrivePhoto(
                    file.id,
                    path,
                    file.name,
                    resolvedFolderName,
                    dateTaken
            ));
          }
        }
      }
    }).execute();

    if (cancelSignal != null && cancelSignal.isCancelled()) {
      Logger.info("GDPhotoSync", "sync interrupted %s", cancelSignal);
      return;
    }

    final GoogleDriveHelper.DriveFileQuery folderQuery = client.queryFolders(parentId);
    folderQuery.setCallback(new GoogleDriveHelper.FileQueryCallback() {
      @Override
      public void onError(Exception e) {
        // Errors while listing subfolders abort the sync unless the sync was cancelled, so that
        // folder's nested photos are not reported as gone.
        if (cancelSignal != null && cancelSignal.isCancelled()) {
          Logger.info("GDPhotoSync", "sync interrupted %s", cancelSignal);
          folderQuery.cancel();
          return;
        }
        throw new RuntimeException(e);
      }

      @Override
      public void onPage(String pageToken, List<GoogleDriveHelper.DriveFileEntry> entries)
              throws Exception {
        // scan deeper folders
        for (GoogleDriveHelper.DriveFileEntry file : entries) {
          if (cancelSignal != null && cancelSignal.isCancelled()) {
            Logger.info("GDPhotoSync", "sync interrupted %s", cancelSignal);
            folderQuery.cancel();
            return;
          }
          String name = file.name;
          // Appending the subfolder id gives the path for the recursive call: "abc" and xyz give
          // "abc/xyz", whose last segment xyz is then listed.
          String path1 = path + "/" + file.id; // build a path for tracking
          Logger.warn("GDPhotoSync", "nested folder found: %s path=%s", name, path1);

          // skip folders without a name or hidden ones
          if (TextUtils.isEmpty(name) || name.startsWith(".")) {
            Logger.warn("GDPhotoSync", "skip hidden folder: %s path=%s", name, path1);
            continue;
          }
          // check if the current path is excluded
          boolean excluded = false;
          for (String excludePath : excludeList) {
            // Exclusions are matched against these id paths, so excluded entries must use the same
            // slash-separated id form to take effect.
            if (Settings2.isUnder(path1, excludePath)) {
              Logger.info("GDPhotoSync", "skip excluded folder: %s", path1);
              excluded = true;
              break;
            }
          }
          if (excluded) {
            continue;
          }
          scanFolder(path1, name, excludeList);
        }
      }
    }).execute();
  }

  /**
   * Returns the folder's display name, or null for root in any letter case or when the lookup
   * fails, so a missing name never stops the scan.
   */
  private String fetchFolderName(final String id) {
    if ("root".equalsIgnoreCase(id)) {
      return null;
    } else {
      try {
        return client.executeDriveRequest(driveClient -> fetchFileName(id, driveClient));
      } catch (Exception e) {
        Logger.error("GDPhotoSync", e, "failed to fetch file info of id %s", id);
        return null;
      }
    }

  }

  /**
   * Fetches the file's metadata by id and returns its name, or null when no file comes back.
   */
  private static String fetchFileName(String fileId, Drive client) throws Exception {
    File file = client.files()
            .get(fileId)
            .execute();
    return file == null ? null : file.getName();
  }

  public void setListener(PhotoListener listener) {
    this.listener = listener;
  }

  public void setCancelSignal(CancelSignal cancelSignal) {
    this.cancelSignal = cancelSignal;
  }

  /**
   * Scans each selected folder in order with no known name, so each top-level name is looked up. A
   * null selection only logs; an empty array loops zero times.
   */
  public void sync() {
    long start = System.currentTimeMillis();
    String[] dirsToScan = Settings2.getGdriveDirsNow();
    if (dirsToScan != null) {
      // get the google drive exclude dirs
      String[] excluded = Settings2.getGdriveDirsExcludeNow();
      List<String> excludedPaths = new ArrayList<>(excluded == null ? 0 : excluded.length);
      if (excluded != null) {
        Collections.addAll(excludedPaths, excluded);
      }
      Logger.info("GDPhotoSync", "google drive excluded folders %s", excludedPaths);
      for (String dir : dirsToScan) {
        if (cancelSignal != null && cancelSignal.isCancelled()) {
          Logger.info("GDPhotoSync", "sync interrupted %s", cancelSignal);
          return;
        }
        Logger.info("GDPhotoSync", "scanning google drive folder %s", dir);
        scanFolder(dir, null, excludedPaths);
      }
    } else {
      Logger.info("GDPhotoSync", "no google drive folder selected");
    }
    long duration = System.currentTimeMillis() - start;
    Logger.info("GDPhotoSync", "completed scanning google drive folders in %.1f s", duration / 1000.0f);
  }


  /**
   * Without its own equals or hashCode, two records of the same file are equal only if they are
   * the same object.
   */
  public final static class GoogleDrivePhoto {
    public final String id;
    public final String path;
    public final String name;
    public final String folderName;
    public final long time;

    GoogleDrivePhoto(String id, String path, String name, String folderName, long time) {
      this.id = id;
      this.path = path;
      this.name = name;
      this.folderName = folderName;
      this.time = time;
    }
  }

  public interface PhotoListener {
    void onPhoto(GoogleDrivePhoto photo);
  }

}
