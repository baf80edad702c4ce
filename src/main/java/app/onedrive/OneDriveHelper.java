package app.onedrive;

import android.content.Context;
import android.text.TextUtils;

import com.bo.fotoo.engine.fetchers.onedrive.ParentMismatchedException;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.photo2.PermissionActivityHost;

import logging.Logger;

import app.alarm.NetworkUtils;

import rc.p_2;
import rc.v_2;

import app.settings.FeatureGate;
import app.settings.Settings2;

import sh.e_2;
import sh.k_2;

import storage.AppCache;
import storage.AppDirs;

import tc.i_2;

public class OneDriveHelper {

  private static final String TAG = "OneDriveHelper";

  private final Context context;
  private final PermissionActivityHost appConfig;
  private final AtomicReference<p_2> client;
  private final e_2<p_2> clientObservable;

  public OneDriveHelper(Context context, PermissionActivityHost config) {
    this.context = context;
    this.appConfig = config;
    this.client = new AtomicReference<>();
    this.clientObservable = createClientObservable();
  }

  public void markLinked() {
    Logger.debug(TAG, "linked");
    // The same key is set to false in unlink.
    FeatureGate.getPreferences().edit().putBoolean("onedrive_linked_v2", true).apply();
  }

  public e_2<List<v_2>> listVisibleFolders(String rootDriveId, String rootItemId) {

    return clientObservable
        .r0(client -> listChildren(client, rootDriveId, rootItemId))
        .R(this::filterVisibleFolders);
  }

  /**
   * Keeps only folders with a non-empty name that does not start with ".", so hidden folders never
   * reach the folder picker.
   */
  private List<v_2> filterVisibleFolders(List<v_2> items) {
    List<v_2> out = new ArrayList<>();
    for (v_2 folder : items) {
      if (isFolder(folder) && !TextUtils.isEmpty(folder.i) && !folder.i.startsWith(".")) {
        out.add(folder);
      }
    }

    return out;
  }

  // resolves the selected folder path item by item, then scans that folder recursively
  public e_2<List<ScannedItem>> scanPhotos(String rootPath, List<String> excludePrefixes) {

    Logger.debug(TAG, "scanning photos under selected folder: %s", rootPath);

    if (TextUtils.isEmpty(rootPath)) {
      Logger.debug(TAG, "invalid folder, no result");
      return e_2.D();
    }

    // Empty segments are dropped, so "/Photos//2020/" becomes [Photos, 2020].
    List<String> path = new ArrayList<>();
    for (String p : rootPath.split("/")) {
      if (!TextUtils.isEmpty(p)) {
        path.add(p);
      }
    }

    if (path.isEmpty()) {
      Logger.debug(TAG, "invalid folder, no result");
      return e_2.D();
    }

    return clientObservable.r0(client -> scanPath(path, rootPath, excludePrefixes, client));
  }

  private e_2<List<ScannedItem>> scanPath(
      List<String> path, String rootPath, List<String> excludePrefixes, p_2 client) {

    return lookupPath(client, path, /*initial*/ null)
        .I(i -> scanItem(rootPath, excludePrefixes, i));
  }

  private e_2<List<ScannedItem>> scanItem(String rootPath,
      List<String> excludePrefixes, ItemWithPath target) {

    return scanFolderTree(
        getDriveId(target.item),
        getName(target.item),
        target.path, rootPath, excludePrefixes);
  }

  private e_2<List<ScannedItem>> scanFolderTree(String driveId, String itemId,
      String targetPath, String rootPath, List<String> excludePrefixes) {

    return clientObservable
        .r0(client -> listChildrenOf(driveId, itemId, client))
        .n(items -> scanChildren(targetPath, rootPath, excludePrefixes, items));
  }

  private e_2<List<v_2>> listChildrenOf(
      final String driveId, final String itemId, final p_2 client) {

    return listChildren(client, driveId, itemId);
  }

  private e_2<List<ScannedItem>> scanChildren(final String target,
      final String rootPath,
      final List<String> excludePrefixes,
      final List<v_2> items) {

    List<e_2<List<ScannedItem>>> subFolders = new ArrayList<>();
    List<ScannedItem> subImages = new ArrayList<>();

    // Images become results directly, and folders turn into nested scans. Hidden images and hidden
    // folders are both skipped.
    SUB:
    for (v_2 item : items) {
      if (isImage(item)) {

        if (item.i.startsWith(".")) {
          Logger.warn(TAG, "skip hidden file: %s", item.i);
          continue;
        }

        String driveId = getDriveId(item);
        String itemId = getName(item);
        String relativePath = joinPath(target, item.i);

        ScannedItem schemeItem = new ScannedItem(driveId, itemId,
            relativePath, rootPath, item.h.getTimeInMillis());

        Logger.debug(TAG, "found image: %s", schemeItem);
        subImages.add(schemeItem);

      } else if (isFolder(item)) {

        String driveId = getDriveId(item);
        String itemId = getName(item);

        String relativePath = joinPath(target, item.i);
        // Exclusion is matched against this path, built from item.f rather than the display name.
        // It is a plain string prefix test, so the prefix "/a" also excludes "/ab".
        String folderPath = joinPath(rootPath, item.f);

        Logger.debug(TAG, "found nested folder: %s (drive: %s, item: %s)", relativePath, driveId, itemId);
        if (item.i.startsWith(".")) {
          Logger.warn(TAG, "skip hidden dir: %s", item.i);
          continue;
        }
        for (String prefix : excludePrefixes) {
          if (folderPath.startsWith(prefix)) {
            Logger.debug(TAG, "skip excluded dir: %s", folderPath);
            // The labelled continue moves on to the next item, not the next prefix, so the
            // excluded folder is never scanned.
            continue SUB;
          }
        }

        subFolders.add(scanFolderTree(driveId, itemId,
            relativePath, folderPath, excludePrefixes));
      }
    }

    // Images of this level and the results of the nested scans are combined. No list is created
    // for a level that has no images.
    e_2<List<ScannedItem>> imagesObservable = (subImages.isEmpty()
        ? e_2.D() : e_2.O(subImages));

    e_2<List<ScannedItem>> nestedObservable = e_2.i(subFolders);
    return imagesObservable.p(nestedObservable);
  }

  private e_2<List<v_2>> listChildren(
      final p_2 client, final String driveId, final String itemId) {

    e_2<List<v_2>> onSubscribe = e_2.q(new e_2.a_2<List<v_2>>() {

      // Fetches pages one after another through recursion, so recursion depth grows with the
      // number of pages. Each non-empty page is handed to the subscriber as its own list, and
      // empty pages are skipped.
      private void getChildrenNextPage(k_2<? super List<v_2>> subscriber,
          rc.k_2 request) {

        // Stops requesting further pages once the subscriber reports it is done.
        if (subscriber.e()) {
          return;
        }

        try {
          i_2 page = request.a().get();

          List<v_2> list = page.c();
          Logger.debug(TAG, "scanning result: %d items, has more: %s", list == null ? 0 : list.size(),
              page.a() != null);

          if (list != null && !list.isEmpty()) {
            subscriber.d(list);
          }

          if (page.a() != null) {
            getChildrenNextPage(subscriber, (rc.k_2) page.a());
          } else {
            subscriber.a();
          }

        } catch (ClientException exception) {
          subscriber.b(exception);
        }
      }

      @Override
      public void e(k_2<? super List<v_2>> subscriber) {

        Logger.debug(TAG, "listing children: drive=%s, item=%s", driveId, itemId);

        // An empty driveId or itemId selects the alternative builder call instead of addressing a
        // specific drive or item.
        rc.h_2 itemBuilder = !TextUtils.isEmpty(driveId)
            ? client.d(driveId) : client.c();
        rc.k_2 childrenBuilder = !TextUtils.isEmpty(itemId)
            ? itemBuilder.b(itemId).getChildren()
            : itemBuilder.c().getChildren();

        getChildrenNextPage(subscriber, childrenBuilder);
      }
    });

    return onSubscribe.p0(gi.a_2.e());
  }

  /**
   * Resolves one path segment per call and recurses through lookupNextItem until the last segment
   * is reached. Passing null as targetItem starts the lookup at the drive root.
   */
  private e_2<ItemWithPath> lookupPath(p_2 client,
      List<String> path, ItemWithPath targetItem) {

    if (path == null || path.isEmpty()) {
      return e_2.D();
    }

    e_2<v_2> lookupOb = null;
    final int nextTargetIndex;

    if (targetItem == null) {

      // lookup first level
      final String targetItemName = path.get(0);
      nextTargetIndex = 0;
      Logger.debug(TAG, "look up [child: %s] under /", targetItemName);

      lookupOb = lookupItem(client, null, targetItemName);

    } else {
      // indexOf finds the first match, so a segment that appears twice in the path resolves to its
      // earlier position. If no entry matches, this gives -1 and the lookup restarts at index 0.
      int targetIndex = path.indexOf(targetItem.item.f);

      // lookup deeper level
      nextTargetIndex = targetIndex + 1;

      if (nextTargetIndex >= path.size()) {

        // we reach the end of the path
        Logger.debug(TAG, "look up complete");

      } else {
        String driveId = getDriveId(targetItem.item);
        String itemId = path.get(nextTargetIndex);

        Logger.debug(TAG, "look up [drive: %s, item: %s] under %s",
            driveId, itemId, targetItem.path);

        lookupOb = lookupItem(client, driveId, itemId);
      }
    }

    if (lookupOb == null) {
      return e_2.O(targetItem);
    }

    OneDriveHelper self = this;

    e_2<ItemWithPath> ob = lookupOb
        .R(item -> toItemWithPath(targetItem, item));

    // The last segment is not followed by another lookup, so the chain ends with that item.
    if (nextTargetIndex < path.size() - 1) { // look deeper
      ob = ob.I(item -> self.lookupNextItem(client, path, item));
    }

    return ob;
  }

  /**
   * Rejects an item whose parent is not the expected one. At the first level the parent reference
   * must be "/drive/root:". Deeper, it must equal the name of the previously resolved item. Either
   * mismatch throws ParentMismatchedException.
   */
  private ItemWithPath toItemWithPath(ItemWithPath targetItem,
      v_2 item) {

    if (targetItem == null) {
      if (!item.j.c.equals("/drive/root:")) {
        throw new ParentMismatchedException("root", item.f);
      }
    } else if (!getName(targetItem.item).equals(item.j.b)) {
      throw new ParentMismatchedException(targetItem.item.f, item.f);
    }

    // The first level has no base, so joinPath(null, "Photos") gives "/Photos".
    String path = joinPath(targetItem == null ? null : targetItem.path, item.i);

    return new ItemWithPath(item, path);
  }

  private e_2<ItemWithPath> lookupNextItem(p_2 client,
      List<String> path, ItemWithPath targetItem) {

    return lookupPath(client, path, targetItem);
  }

  private e_2<v_2> lookupItem(final p_2 client,
      final String driveId, final String itemId) {

    return e_2
        .L(() -> getItem(driveId, itemId, client))
        .p0(gi.a_2.e());
  }

  static class ItemWithPath {
    final v_2 item;
    final String path;

    ItemWithPath(v_2 item, String path) {
      this.item = item;
      this.path = path;
    }
  }

  // region utils

  public boolean isImage(v_2 i) {

    return (i.o != null && i.r != null) ||
        (i.v != null && i.v.o != null && i.v.r != null);
  }

  public String getName(v_2 i) {
    return i.v != null ? i.v.f : i.f;
  }

  public String getDriveId(v_2 i) {
    return i.v != null && i.v.j != null ? i.v.j.a
        : i.j != null ? i.j.a : null;
  }

  public boolean isFolder(v_2 i) {
    return i.q != null || (i.v != null && i.v.q != null);
  }

  private static v_2 getItem(String driveId, String itemId, p_2 client)
      throws Exception {

    Logger.debug(TAG, "get item: drive=%s, item=%s", driveId, itemId);

    rc.h_2 itemBuilder = !TextUtils.isEmpty(driveId)
        ? client.d(driveId) : client.c();

    return (!TextUtils.isEmpty(itemId)
        ? itemBuilder.b(itemId) : itemBuilder.c())
        .a()
        .get();
  }

  public e_2<File> downloadItem(String driveId, String itemId) {
    return clientObservable.r0(client -> downloadFileAsync(driveId, itemId, client));
  }

  private e_2<p_2> createClientObservable() {

    OneDriveHelper self = this;

    return e_2
        .L(this::getClient)
        .a0(self::handleInitError)
        .g0();
  }

  private static e_2<File> downloadFileAsync(
      final String driveId, final String itemId, p_2 client) {

    return e_2
        .L(() -> downloadFile(driveId, client, itemId))
        .p0(gi.a_2.e());
  }

  private static File downloadFile(final String driveId,
      p_2 client, String itemId) throws Exception {

    rc.h_2 itemBuilder = !TextUtils.isEmpty(driveId)
        ? client.d(driveId) : client.c();

    // The remote stream is opened before the local file is created. A failure here therefore
    // leaves no file behind.
    InputStream in = itemBuilder.b(itemId).d().a().get();
    File out = AppDirs.newFile("onedrive");

    Logger.debug(TAG, "downloading file %s", itemId);

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(out);
      byte[] buf = new byte[4096];
      int read;
      while ((read = in.read(buf)) != -1) {
        fos.write(buf, 0, read);
      }
      Logger.debug(TAG, "downloaded file %s to %s successfully", itemId, out);

    } catch (IOException e) {
      Logger.error(TAG, e, "failed to download from onedrive %s", out);
      if (out.exists()) {
        out.delete();
      }
      throw e;

    } finally {
      in.close();
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }

    return out;
  }

  /**
   * Adds exactly one separator. For example, ("/Photos", "a.jpg") and ("/Photos/", "a.jpg") both
   * give "/Photos/a.jpg", and an empty base gives "/a.jpg".
   */
  private static String joinPath(String base, String child) {
    if (TextUtils.isEmpty(base)) {
      base = "/";
    } else if (!base.endsWith("/")) {
      base += "/";
    }

    return base + child;
  }

  public void unlink() {
    Logger.debug(TAG, "unlink");

    // getAndSet makes sure only one caller logs out a given client. Local state below is cleared
    // whatever the logout result turns out to be.
    qc.c_2 client = this.client.getAndSet(null);
    if (client != null) {
      client.b().b(new pc.c_2<Void>() {
        @Override
        public void a(ClientException exception) {
          Logger.error(TAG, exception, "logout failed");
        }

        @Override
        public void b(Void result) {
          Logger.debug(TAG, "logout success");
        }
      });
    }

    AppCache.instance.clear();
    context.getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE)
        .edit().clear().apply();
    FeatureGate.getPreferences().edit().putBoolean("onedrive_linked_v2", false).apply();

    // Removes the selected and excluded folder settings, so relinking starts with no folders
    // chosen.
    Settings2.getPreferences().edit()
        .remove("onedrive_dirs_v2")
        .remove("onedrive_dirs_v2_exclude")
        .apply();
  }

  // endregion

  public e_2<Boolean> resetClient() {
    // Clears the held client before subscribing. logInitError turns a failure into a null client,
    // which isNotNull reports as false instead of an error.
    client.set(null);
    return clientObservable.b0(OneDriveHelper::logInitError).R(OneDriveHelper::isNotNull);
  }

  private static Boolean isNotNull(p_2 client) {
    return client != null;
  }

  private static p_2 logInitError(Throwable throwable) {
    Logger.logThrowable(TAG, throwable);
    return null;
  }

  /**
   * When a network connection exists, NotInitializedException signals handleInitError to create a
   * client. With no connection it throws a different exception, which handleInitError passes on
   * unchanged.
   */
  private p_2 getClient() throws Exception {

    if (this.client.get() != null) {
      return this.client.get();
    }

    if (NetworkUtils.getInstance().isConnected()) {
      throw new NotInitializedException();
    } else {
      throw new RuntimeException("failed to init onedrive client: no connection");
    }
  }

  private e_2 handleInitError(Throwable throwable) {
    if (throwable instanceof NotInitializedException) {

      e_2<p_2> ob = e_2
          .r(new ClientSource(context, appConfig), sh.c_2.a_2.NONE);

      // The 10-second limit on client creation applies only when the feature gate enables it.
      if (FeatureGate.clientInitTimeout().b()) {
        ob = ob.w0(10, TimeUnit.SECONDS);
      }

      OneDriveHelper self = this;
      return ob.A(self::onClientReady)
          .z(self::onClientError);
    } else {
      Logger.error(TAG, throwable, "client failed to initialize");
      return e_2.E(throwable);
    }
  }

  private void onClientReady(p_2 ret) {
    Logger.debug(TAG, "client successfully initialized");
    client.set(ret);
  }

  private void onClientError(Throwable throwable) {

    Logger.error(TAG, throwable, "client failed to initialize");

    if (throwable instanceof ClientException) {

      ClientException clientException = (ClientException) throwable;

      // A cancelled or failed sign-in unlinks the account. This clears the stored login, the
      // linked flag and the folder settings.
      if (clientException.a(qc.e_2.AuthenticationCancelled) ||
          clientException.a(qc.e_2.AuthenticationFailure)) {
        Logger.debug(TAG, "client authentication canceled");
        unlink();
      }
    }
  }

  static class NotInitializedException extends RuntimeException {

    NotInitializedException() {
      super("OneDrive client not initialized");
    }
  }
}
