/*
 * Lists OneDrive folders, scans a chosen folder tree for images and downloads items to temp files,
 * all as RxJava observables. Each flow switchMaps onto clientObservable, which returns the client
 * held in the AtomicReference or, when none is held and the device is online, builds one through
 * ClientSource and stores it. A scan first resolves the id path in rootPath one item at a time,
 * checking each item's parent. It then pages through children, emitting each page's images before
 * recursing into nested folders in order, skipping hidden and excluded ones. Unlinking, or an
 * authentication cancel or failure, clears the client, caches and stored folder choices.
 */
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

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.extensions.IDriveRequestBuilder;
import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

import app.settings.FeatureGate;
import app.settings.Settings2;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import app.storage.AppCache;
import app.storage.AppDirs;


public class OneDriveHelper {

  private static final String TAG = "OneDriveHelper";

  private final Context context;
  private final PermissionActivityHost appConfig;
  /**
   * Holds the live client, or null when none is ready. getClient reads it, onClientReady sets it,
   * and unlink and resetClient clear it.
   */
  private final AtomicReference<IOneDriveClient> client;
  private final Observable<IOneDriveClient> clientObservable;

  public OneDriveHelper(Context context, PermissionActivityHost config) {
    this.context = context;
    this.appConfig = config;
    this.client = new AtomicReference<>();
    this.clientObservable = createClientObservable();
  }

  /**
   * Sets the same preference flag that unlink sets back to false.
   */
  public void markLinked() {
    Logger.debug(TAG, "linked");
    FeatureGate.getPreferences().edit().putBoolean("onedrive_linked_v2", true).apply();
  }

  /**
   * Empty ids list the default drive's root. Because listChildren emits one list per page, this
   * emits one filtered list per page, and a filtered list can be empty.
   */
  public Observable<List<Item>> listVisibleFolders(String rootDriveId, String rootItemId) {

    return clientObservable
        .switchMap(client -> listChildren(client, rootDriveId, rootItemId))
        .map(this::filterVisibleFolders);
  }

  /**
   * Keeps own or remote folders whose name is non-empty and does not start with a dot, so "Photos"
   * is kept and ".cache" is dropped.
   */
  private List<Item> filterVisibleFolders(List<Item> items) {
    List<Item> out = new ArrayList<>();
    for (Item folder : items) {
      if (isFolder(folder) && !TextUtils.isEmpty(folder.name) && !folder.name.startsWith(".")) {
        out.add(folder);
      }
    }

    return out;
  }

  // resolves the selected folder path item by item, then scans that folder recursively
  public Observable<List<ScannedItem>> scanPhotos(String rootPath, List<String> excludePrefixes) {

    Logger.debug(TAG, "scanning photos under selected folder: %s", rootPath);

    if (TextUtils.isEmpty(rootPath)) {
      Logger.debug(TAG, "invalid folder, no result");
      return Observable.empty();
    }

    // Splitting drops empty segments, so "/A//B/" yields ["A", "B"]. The segments are item ids:
    // the first is fetched by id under the default drive.
    List<String> path = new ArrayList<>();
    for (String p : rootPath.split("/")) {
      if (!TextUtils.isEmpty(p)) {
        path.add(p);
      }
    }

    if (path.isEmpty()) {
      Logger.debug(TAG, "invalid folder, no result");
      return Observable.empty();
    }

    // A new client emission cancels any scan already running on the previous one.
    return clientObservable.switchMap(client -> scanPath(path, rootPath, excludePrefixes, client));
  }

  private Observable<List<ScannedItem>> scanPath(
      List<String> path, String rootPath, List<String> excludePrefixes, IOneDriveClient client) {

    // A null starting item makes lookupPath begin at the drive root with the first segment.
    return lookupPath(client, path, /*initial*/ null)
        .flatMap(i -> scanItem(rootPath, excludePrefixes, i));
  }

  private Observable<List<ScannedItem>> scanItem(String rootPath,
      List<String> excludePrefixes, ItemWithPath target) {

    // target.path is the display-name path built during lookup, while rootPath stays the id path
    // used for exclusion matching and stored in each ScannedItem.
    return scanFolderTree(
        getDriveId(target.item),
        getName(target.item),
        target.path, rootPath, excludePrefixes);
  }

  private Observable<List<ScannedItem>> scanFolderTree(String driveId, String itemId,
      String targetPath, String rootPath, List<String> excludePrefixes) {

    // concatMap handles pages in order, so one page's images and its whole subtree are emitted
    // before the next page is handled.
    return clientObservable
        .switchMap(client -> listChildrenOf(driveId, itemId, client))
        .concatMap(items -> scanChildren(targetPath, rootPath, excludePrefixes, items));
  }

  private Observable<List<Item>> listChildrenOf(
      final String driveId, final String itemId, final IOneDriveClient client) {

    return listChildren(client, driveId, itemId);
  }

  private Observable<List<ScannedItem>> scanChildren(final String target,
      final String rootPath,
      final List<String> excludePrefixes,
      final List<Item> items) {

    List<Observable<List<ScannedItem>>> subFolders = new ArrayList<>();
    List<ScannedItem> subImages = new ArrayList<>();

    // The label lets the exclusion loop below skip the whole folder from inside its inner loop.
    SUB:
    for (Item item : items) {
      if (isImage(item)) {

        if (item.name.startsWith(".")) {
          Logger.warn(TAG, "skip hidden file: %s", item.name);
          continue;
        }

        String driveId = getDriveId(item);
        String itemId = getName(item);
        String relativePath = joinPath(target, item.name);

        // relativePath joins display names, e.g. target "/Photos" and "a.jpg" give
        // "/Photos/a.jpg". The modification time is stored in epoch milliseconds.
        ScannedItem schemeItem = new ScannedItem(driveId, itemId,
            relativePath, rootPath, item.lastModifiedDateTime.getTimeInMillis());

        Logger.debug(TAG, "found image: %s", schemeItem);
        subImages.add(schemeItem);

      } else if (isFolder(item)) {

        String driveId = getDriveId(item);
        String itemId = getName(item);

        String relativePath = joinPath(target, item.name);
        // Exclusion is matched against this path, built from item.id rather than the display name.
        String folderPath = joinPath(rootPath, item.id);

        Logger.debug(TAG, "found nested folder: %s (drive: %s, item: %s)", relativePath, driveId, itemId);
        if (item.name.startsWith(".")) {
          Logger.warn(TAG, "skip hidden dir: %s", item.name);
          continue;
        }
        for (String prefix : excludePrefixes) {
          // Prefix "/A/B" excludes folderPath "/A/B" and "/A/B/C" but not "/A/BC", because the
          // child form requires the trailing slash.
          if (folderPath.equals(prefix) || folderPath.startsWith(prefix + "/")) {
            Logger.debug(TAG, "skip excluded dir: %s", folderPath);
            continue SUB;
          }
        }

        // Nothing is fetched here; each subfolder's listing starts only when concat subscribes to
        // it.
        subFolders.add(scanFolderTree(driveId, itemId,
            relativePath, folderPath, excludePrefixes));
      }
    }

    // A page with no images adds no list, so subscribers never receive an empty batch from this
    // level.
    Observable<List<ScannedItem>> imagesObservable = (subImages.isEmpty()
        ? Observable.empty() : Observable.just(subImages));

    // concat runs the nested scans one after another, depth first, after this level's images.
    Observable<List<ScannedItem>> nestedObservable = Observable.concat(subFolders);
    return imagesObservable.concatWith(nestedObservable);
  }

  private Observable<List<Item>> listChildren(
      final IOneDriveClient client, final String driveId, final String itemId) {

    Observable<List<Item>> onSubscribe = Observable.create(new Observable.OnSubscribe<List<Item>>() {

      // Fetches one page synchronously, then recurses on the next-page builder. Checking
      // isUnsubscribed before each request lets cancellation stop paging between pages.
      private void getChildrenNextPage(Subscriber<? super List<Item>> subscriber,
          IItemCollectionRequestBuilder request) {

        if (subscriber.isUnsubscribed()) {
          return;
        }

        try {
          IItemCollectionPage page = request.buildRequest().get();

          List<Item> list = page.getCurrentPage();
          Logger.debug(TAG, "scanning result: %d items, has more: %s", list == null ? 0 : list.size(),
              page.getNextPage() != null);

          // Null or empty pages are not emitted, so an empty folder just completes.
          if (list != null && !list.isEmpty()) {
            subscriber.onNext(list);
          }

          if (page.getNextPage() != null) {
            getChildrenNextPage(subscriber, page.getNextPage());
          } else {
            subscriber.onCompleted();
          }

        } catch (ClientException exception) {
          // A ClientException ends paging and reaches the subscriber as onError.
          subscriber.onError(exception);
        }
      }

      @Override
      public void call(Subscriber<? super List<Item>> subscriber) {

        Logger.debug(TAG, "listing children: drive=%s, item=%s", driveId, itemId);

        // An empty driveId selects the user's default drive, and an empty itemId lists that
        // drive's root.
        IDriveRequestBuilder itemBuilder = !TextUtils.isEmpty(driveId)
            ? client.getDrives(driveId) : client.getDrive();
        IItemCollectionRequestBuilder childrenBuilder = !TextUtils.isEmpty(itemId)
            ? itemBuilder.getItems(itemId).getChildren()
            : itemBuilder.getRoot().getChildren();

        getChildrenNextPage(subscriber, childrenBuilder);
      }
    });

    // Moves the blocking page requests onto the io scheduler.
    return onSubscribe.subscribeOn(Schedulers.io());
  }

  /**
   * Walks the id path recursively. With path [A, B, C]: a null target fetches A (next index 0).
   * Since 0 < 2, it recurses with A: indexOf gives 0, so it fetches B in A's drive (next index 1).
   * Since 1 < 2, it recurses with B: the next index is 2, it fetches C, and because 2 is not below
   * 2 it emits C's ItemWithPath.
   */
  private Observable<ItemWithPath> lookupPath(IOneDriveClient client,
      List<String> path, ItemWithPath targetItem) {

    if (path == null || path.isEmpty()) {
      return Observable.empty();
    }

    Observable<Item> lookupOb = null;
    final int nextTargetIndex;

    if (targetItem == null) {

      // lookup first level
      final String targetItemName = path.get(0);
      nextTargetIndex = 0;
      Logger.debug(TAG, "look up [child: %s] under /", targetItemName);

      lookupOb = lookupItem(client, null, targetItemName);

    } else {
      int targetIndex = path.indexOf(targetItem.item.id);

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

    // Reached only when the current item already matches the last segment, so it is emitted as the
    // result.
    if (lookupOb == null) {
      return Observable.just(targetItem);
    }

    OneDriveHelper self = this;

    Observable<ItemWithPath> ob = lookupOb
        .map(item -> toItemWithPath(targetItem, item));

    // Recursion stops once the last segment has been fetched.
    if (nextTargetIndex < path.size() - 1) { // look deeper
      ob = ob.flatMap(item -> self.lookupNextItem(client, path, item));
    }

    return ob;
  }

  /**
   * A first-level item must have the parent path "/drive/root:". A deeper item's parent id must
   * equal getName of the previous item. A mismatch throws inside map and ends the scan with
   * onError. Names build the path: null base then "Photos" gives "/Photos", then "2020" gives
   * "/Photos/2020".
   */
  private ItemWithPath toItemWithPath(ItemWithPath targetItem,
      Item item) {

    if (targetItem == null) {
      if (!item.parentReference.path.equals("/drive/root:")) {
        throw new ParentMismatchedException("root", item.id);
      }
    } else if (!getName(targetItem.item).equals(item.parentReference.id)) {
      throw new ParentMismatchedException(targetItem.item.id, item.id);
    }

    String path = joinPath(targetItem == null ? null : targetItem.path, item.name);

    return new ItemWithPath(item, path);
  }

  private Observable<ItemWithPath> lookupNextItem(IOneDriveClient client,
      List<String> path, ItemWithPath targetItem) {

    return lookupPath(client, path, targetItem);
  }

  private Observable<Item> lookupItem(final IOneDriveClient client,
      final String driveId, final String itemId) {

    // Runs the blocking getItem on the io scheduler. Anything it throws becomes onError.
    return Observable
        .fromCallable(() -> getItem(driveId, itemId, client))
        .subscribeOn(Schedulers.io());
  }

  /**
   * Pairs a resolved item with its display-name path from the root.
   */
  static class ItemWithPath {
    final Item item;
    final String path;

    ItemWithPath(Item item, String path) {
      this.item = item;
      this.path = path;
    }
  }

  // region utils

  public boolean isImage(Item i) {

    // True only when the item, or its remoteItem, has both a file and an image facet.
    return (i.file != null && i.image != null) ||
        (i.remoteItem != null && i.remoteItem.file != null && i.remoteItem.image != null);
  }

  public String getName(Item i) {
    // Shared items resolve to their remote id. This value is the item id passed to child listings
    // and stored in ScannedItem.
    return i.remoteItem != null ? i.remoteItem.id : i.id;
  }

  public String getDriveId(Item i) {
    // Prefers the remote parent's drive, then the item's own parent's drive. A null result makes
    // later requests use the default drive.
    return i.remoteItem != null && i.remoteItem.parentReference != null ? i.remoteItem.parentReference.driveId
        : i.parentReference != null ? i.parentReference.driveId : null;
  }

  public boolean isFolder(Item i) {
    return i.folder != null || (i.remoteItem != null && i.remoteItem.folder != null);
  }

  private static Item getItem(String driveId, String itemId, IOneDriveClient client)
      throws Exception {

    Logger.debug(TAG, "get item: drive=%s, item=%s", driveId, itemId);

    // Same drive and root fallback as listChildren, but a single blocking request.
    IDriveRequestBuilder itemBuilder = !TextUtils.isEmpty(driveId)
        ? client.getDrives(driveId) : client.getDrive();

    return (!TextUtils.isEmpty(itemId)
        ? itemBuilder.getItems(itemId) : itemBuilder.getRoot())
        .buildRequest()
        .get();
  }

  public Observable<File> downloadItem(String driveId, String itemId) {
    return clientObservable.switchMap(client -> downloadFileAsync(driveId, itemId, client));
  }

  private Observable<IOneDriveClient> createClientObservable() {

    OneDriveHelper self = this;

    // Concurrent subscribers share one client lookup; one that joins after the client came but
    // before the lookup completed is handed that client too (share() gave it only completion, so
    // a folder scan found nothing).
    return Observable
        .fromCallable(this::getClient)
        .onErrorResumeNext(self::handleInitError)
        .replay(1).refCount();
  }

  private static Observable<File> downloadFileAsync(
      final String driveId, final String itemId, IOneDriveClient client) {

    return Observable
        .fromCallable(() -> downloadFile(driveId, client, itemId))
        .subscribeOn(Schedulers.io());
  }

  private static File downloadFile(final String driveId,
      IOneDriveClient client, String itemId) throws Exception {

    IDriveRequestBuilder itemBuilder = !TextUtils.isEmpty(driveId)
        ? client.getDrives(driveId) : client.getDrive();

    // The content stream is opened before the temp file. If creating the file fails, the stream is
    // closed and the exception is rethrown.
    InputStream in = itemBuilder.getItems(itemId).getContent().buildRequest().get();
    File out;
    try {
      out = AppDirs.createTempFile("onedrive");
    } catch (Exception e) {
      try {
        in.close();
      } catch (IOException ignored) {
        // ignore
      }
      throw e;
    }

    Logger.debug(TAG, "downloading file %s", itemId);

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(out);
      byte[] buf = new byte[4096];
      int read;
      // Copies in 4 KB chunks until read returns -1.
      while ((read = in.read(buf)) != -1) {
        fos.write(buf, 0, read);
      }
      Logger.debug(TAG, "downloaded file %s to %s successfully", itemId, out);

    } catch (IOException e) {
      Logger.error(TAG, e, "failed to download from onedrive %s", out);
      // Removes the partial file so a failed download leaves no half-written file, then rethrows
      // to reach onError.
      if (out.exists()) {
        out.delete();
      }
      throw e;

    } finally {
      // Both streams are closed on success and on failure; errors closing the output stream are
      // ignored.
      in.close();
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }

    // The caller receives the temp file and is responsible for it.
    return out;
  }

  /**
   * Normalises the base to end in "/": (null, "a") gives "/a", ("/x", "a") gives "/x/a" and
   * ("/x/", "a") gives "/x/a".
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

    // getAndSet detaches the client in one step. Logout runs asynchronously, and its outcome is
    // only logged.
    IOneDriveClient client = this.client.getAndSet(null);
    if (client != null) {
      client.getAuthenticator().logout(new ICallback<Void>() {
        @Override
        public void failure(ClientException exception) {
          Logger.error(TAG, exception, "logout failed");
        }

        @Override
        public void success(Void result) {
          Logger.debug(TAG, "logout success");
        }
      });
    }

    // Local state is cleared whether or not a client existed: cache, the "com.microsoft.live"
    // preferences, the linked flag and the selected and excluded folder lists.
    AppCache.instance.clear();
    context.getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE)
        .edit().clear().apply();
    FeatureGate.getPreferences().edit().putBoolean("onedrive_linked_v2", false).apply();

    Settings2.getPrefs().edit()
        .remove("onedrive_dirs_v2")
        .remove("onedrive_dirs_v2_exclude")
        .apply();
  }

  // endregion

  public Observable<Boolean> resetClient() {
    // With the client cleared, the next getClient throws NotInitializedException when online,
    // which makes handleInitError build a new client. An init error is logged and becomes null, so
    // the result emits false; a ready client emits true.
    client.set(null);
    return clientObservable.onErrorReturn(OneDriveHelper::logInitError).map(OneDriveHelper::isNotNull);
  }

  private static Boolean isNotNull(IOneDriveClient client) {
    return client != null;
  }

  private static IOneDriveClient logInitError(Throwable throwable) {
    Logger.logThrowable(TAG, throwable);
    return null;
  }

  private IOneDriveClient getClient() throws Exception {

    // Returns the held client if one is set. Otherwise, when online, it throws the marker
    // exception that handleInitError answers by building a client. When offline, it throws a plain
    // RuntimeException that is passed on as an error.
    if (this.client.get() != null) {
      return this.client.get();
    }

    if (NetworkUtils.getInstance().isConnected()) {
      throw new NotInitializedException();
    } else {
      throw new RuntimeException("failed to init onedrive client: no connection");
    }
  }

  private Observable<IOneDriveClient> handleInitError(Throwable throwable) {
    if (throwable instanceof NotInitializedException) {

      // BackpressureMode.NONE does no buffering or dropping. The optional 10-second timeout
      // depends on a feature flag.
      Observable<IOneDriveClient> ob = Observable
          .create(new ClientSource(context, appConfig), Emitter.BackpressureMode.NONE);

      if (FeatureGate.clientInitTimeout().get()) {
        ob = ob.timeout(10, TimeUnit.SECONDS);
      }

      OneDriveHelper self = this;
      // Storing the client on onNext lets later getClient calls return it without building it
      // again.
      return ob.doOnNext(self::onClientReady)
          .doOnError(self::onClientError);
    } else {
      Logger.error(TAG, throwable, "client failed to initialize");
      return Observable.error(throwable);
    }
  }

  private void onClientReady(IOneDriveClient ret) {
    Logger.debug(TAG, "client successfully initialized");
    client.set(ret);
  }

  private void onClientError(Throwable throwable) {

    Logger.error(TAG, throwable, "client failed to initialize");

    if (throwable instanceof ClientException) {

      ClientException clientException = (ClientException) throwable;

      // Only a cancelled or failed authentication unlinks; other errors, such as a timeout, leave
      // the stored state untouched.
      if (clientException.isError(OneDriveErrorCodes.AuthenticationCancelled) ||
          clientException.isError(OneDriveErrorCodes.AuthenticationFailure)) {
        Logger.debug(TAG, "client authentication canceled");
        unlink();
      }
    }
  }

  /**
   * Marker exception thrown by getClient. handleInitError tells it apart from other failures by
   * its type.
   */
  static class NotInitializedException extends RuntimeException {

    NotInitializedException() {
      super("OneDrive client not initialized");
    }
  }
}
