/*
 * Links a Google account for read-only Drive access and lists Drive folders and images for the
 * photo engine. Picking an account calls linkAccount(true), which checks access by listing root
 * folders on an io thread and only then saves the account name. relinkAccount sets the linked
 * flag, and isLinked needs both preference values. All Drive calls go through executeDriveRequest,
 * which builds the shared client lazily and handles auth errors by unlinking or starting recovery.
 * DriveFileQuery pages through files.list, turns each page into DriveFileEntry objects and hands
 * them to a FileQueryCallback.
 */
package com.bo.fotoo.engine.fetchers.google.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bo.fotoo.engine.fetchers.google.GoogleSignInHelper;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import accounts.GoogleAccountHelper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bo.fotoo.R;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import logging.Logger;
import app.photo2.PermissionActivityHost;
import app.settings.FeatureGate;
import app.settings.Settings2;
import app.subscriber.LoggingSubscriber;
import app.alarm.NetworkUtils;
import app.alarm.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.openid.appauth.AuthorizationException;


public class GoogleDriveHelper extends GoogleAccountHelper {
    private static final String TAG = "GoogleDriveHelper";

    /**
     * Returned by getServiceType and passed to the credential store and to signOut.
     */
    private static final int WHICH_SERVICES = 0;

    /**
     * Returned by getRequestCode.
     */
    private static final int REQ_AUTH_GOOGLE_DRIVE = 38931;

    // request code used when recovering a user-recoverable auth error
    private static final int REQ_AUTH_GOOGLE_DRIVE2 = 38933;

    /**
     * The only scope this helper asks for. It is used by the credential store, by requestAuth and
     * by signOut, which must all name the same scope.
     */
    private static final String DRIVE_READONLY = "https://www.googleapis.com/auth/drive.readonly";

    /**
     * Passed to setSpaces, so listings stay within the user's Drive space.
     */
    private static final String DRIVE_SPACE = "drive";



    /**
     * Used as the parent id for shared-with-me listings. DriveFileRecord leaves paths that start
     * with /___share___/ unnormalized.
     */
    private static final String PATH_GOOGLE_DRIVE_SHARED = "___share___";

    private static final String MIMETYPE_GOOGLE_DRIVE_FOLDER = "application/vnd.google-apps.folder";

    /**
     * Entries of this type are replaced in listings by their target's id and mime type.
     */
    private static final String MIMETYPE_GOOGLE_DRIVE_SHORTCUT = "application/vnd.google-apps.shortcut";

    /**
     * Matches real folders and also shortcuts whose target is a folder, so folder listings include
     * folder shortcuts.
     */
    private static final String FLAG_GOOGLE_DRIVE_FOLDER_FILTER =
            "(mimeType = 'application/vnd.google-apps.folder' or (mimeType = 'application/vnd.google-apps.shortcut' and shortcutDetails.targetMimeType = 'application/vnd.google-apps.folder'))";

    /**
     * Matches any mime type that contains "image/", such as image/jpeg or image/png.
     */
    private static final String FLAG_GOOGLE_DRIVE_IMAGE_FILTER = "mimeType contains 'image/'";

    /**
     * Set by onAccountSelected and onAccountLoaded, and cleared by unlink and relinkAccount. It is
     * written to preferences only by linkAccount.
     */
    private String accountName;

    /**
     * This is volatile so the double-checked locking in getDriveService publishes a fully built
     * client. It is set to null in linkAccount so the next request builds the client again.
     */
    private volatile Drive driveService;

    /**
     * The initializer runs after the superclass constructor, so the inherited signInHelper is
     * already set here.
     */
    private final GoogleAppAuthRequestInitializer credentialStore =
            new GoogleAppAuthRequestInitializer(
                    getServiceType(),
                    signInHelper,
                    new String[]{DRIVE_READONLY}
            );

    public GoogleDriveHelper(Context context, PermissionActivityHost host, GoogleSignInHelper signInHelper) {
        super(context, host, signInHelper);
    }

    /**
     * Does nothing without an account name. With register, it saves the name only if a first-page
     * listing of root folders succeeds. Without register, it saves the name at once.
     */
    private void linkAccount(boolean register) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        // Forces the next getDriveService call to go through createDriveService again after the
        // token changes.
        driveService = null;

        credentialStore.setToken(accountName);

        if (register) {
            MaterialDialog progressDialog = null;
            final Activity activity = host.getActivity();
            if (activity != null) {
                progressDialog = new MaterialDialog.Builder(activity)
                        .content(R.string.gdrive_linking)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
            }

            // A final copy is needed because progressDialog is reassigned, so it cannot be
            // captured by the anonymous classes below.
            final MaterialDialog finalProgressDialog = progressDialog;

            Observable
                    .create(new Action1<Emitter<Void>>() {
                        @Override
                        public void call(final Emitter<Void> emitter) {
                            try {
                                // execute blocks on this io thread. Each page emits a null value,
                                // and completion or error is forwarded. With fetchAllPages set,
                                // execute completes after one page.
                                queryFolders("root")
                                        .fetchAllPages()
                                        .setCallback(new FileQueryCallback() {
                                            @Override
                                            public void onComplete() {
                                                super.onComplete();
                                                emitter.onCompleted();
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                super.onError(e);
                                                emitter.onError(e);
                                            }

                                            @Override
                                            public void onPage(String parentId, List<DriveFileEntry> result) {
                                                emitter.onNext(null);
                                            }
                                        })
                                        .execute();
                            } catch (Exception e) {
                                // Catches anything thrown outside the callback path, such as
                                // execute's check for an empty query or parent id.
                                emitter.onError(e);
                            }
                        }
                    }, Emitter.BackpressureMode.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingSubscriber<Void>(TAG) {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            Logger.debug(TAG, "google drive account linked");
                            MaterialDialog dialog = finalProgressDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // The account name is saved only after a successful listing, so
                            // hasAccount stays false until then.
                            FeatureGate.getPreferences().edit()
                                    .putString("gdrive_acname", accountName)
                                    .apply();
                        }

                        @Override
                        public void onNext(Void data) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            MaterialDialog dialog = finalProgressDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // executeDriveRequest has already launched the recovery screen, and
                            // its result comes back through onActivityResult with
                            // REQ_AUTH_GOOGLE_DRIVE2.
                            if (e instanceof GoogleDriveUnauthorizedException) {
                                // relogin in progress
                                // ignore
                                return;
                            }

                            Logger.debug(TAG, "google drive account failed to link");
                            ToastUtils.showResource(context, R.string.gdrive_link_failed);

                            // Clears the saved account, the selected folders and the sign-in, so a
                            // failed link leaves nothing half-saved.
                            unlink();
                        }
                    });
        } else {
            FeatureGate.getPreferences().edit()
                    .putString("gdrive_acname", accountName)
                    .apply();
        }
    }

    /**
     * When the credential store has no token, the saved account name is used instead. If there is
     * none, GoogleDriveNotLinkedException is thrown. The system property "fotoo.drive.url", when
     * set, overrides the Drive root URL.
     */
    private Drive createDriveService() {
        if (TextUtils.isEmpty(credentialStore.getToken())) {
            String savedAccountName = FeatureGate.getPreferences().getString("gdrive_acname", "");
            if (TextUtils.isEmpty(savedAccountName)) {
                throw new GoogleDriveNotLinkedException();
            }
            credentialStore.setToken(savedAccountName);
        }

        NetHttpTransport transport = new NetHttpTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        return new Drive.Builder(
                transport,
                jsonFactory,
                credentialStore
        )
                .setRootUrl(System.getProperty("fotoo.drive.url", Drive.DEFAULT_ROOT_URL))
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }

    /**
     * Reads the volatile field into a local so it is read once on the fast path. If
     * createDriveService throws, driveService stays null and the next call tries again.
     */
    private Drive getDriveService() {
        Drive service = driveService;
        if (service == null) {
            synchronized (this) {
                service = driveService;
                if (service == null) {
                    service = createDriveService();
                    driveService = service;
                }
            }
        }

        return service;
    }

    /**
     * Only results for REQ_AUTH_GOOGLE_DRIVE2 are consumed here. Success with a restored account
     * name saves it through linkAccount(false) without a new check, while any other outcome
     * unlinks and reports the failure.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (super.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (requestCode == REQ_AUTH_GOOGLE_DRIVE2) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.debug(TAG, "google drive account auth success");
                if (!TextUtils.isEmpty(accountName)) {
                    // This puts back the account name that unlink removed. The gdrive_linked flag,
                    // which unlink cleared, is set again only by relinkAccount.
                    linkAccount(false);
                    return true;
                }
            }

            Logger.debug(TAG, "google drive account auth failed or canceled");

            // auth failed or something went wrong
            unlink();
            onAuthFailed();

            return true;
        }

        return false;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected int getServiceType() {
        return WHICH_SERVICES;
    }

    @Override
    protected int getRequestCode() {
        return REQ_AUTH_GOOGLE_DRIVE;
    }

    @Override
    protected void onAccountSelected(String accountName) {
        this.accountName = accountName;
        linkAccount(true);
    }

    /**
     * Only remembers the name, with no link check and no preference writes.
     */
    @Override
    protected void onAccountLoaded(String accountName) {
        this.accountName = accountName;
    }

    /**
     * With a saved account name, this just marks the account as linked. Otherwise it forgets the
     * in-memory name and starts a new read-only auth request.
     */
    public void relinkAccount() {
        if (hasAccount()) {
            Logger.debug(TAG, "google drive linked");
            FeatureGate.getPreferences().edit()
                    .putBoolean("gdrive_linked", true)
                    .apply();
        } else {
            accountName = null;
            requestAuth(DRIVE_READONLY);
        }
    }

    public boolean hasAccount() {
        // Passing null as the default means a missing key counts as having no account.
        return !TextUtils.isEmpty(FeatureGate.getPreferences().getString("gdrive_acname", null));
    }

    public boolean isLinked() {
        return hasAccount() && FeatureGate.getPreferences().getBoolean("gdrive_linked", false);
    }

    /**
     * Applies the same rule as isLinked to the two preference observables, and emits again
     * whenever either one changes.
     */
    public Observable<Boolean> observeLinked() {
        return Observable
                .combineLatest(
                        FeatureGate.linkedPreference().asObservable(),
                        FeatureGate.accountNamePreference().asObservable(),
                        (linkFlag, accountName) -> (linkFlag && !TextUtils.isEmpty(accountName))
                );
    }

    /** The control wall's name for observeLinked. */
    public Observable<Boolean> observeDriveLinked() {
        return observeLinked();
    }

    /**
     * Builds or reuses the client, which may throw GoogleDriveNotLinkedException, then runs the
     * call. Exceptions other than the two auth types pass through unchanged.
     */
    public <T> T executeDriveRequest(GoogleDriveCall<T> call) throws Exception {
        Drive service = getDriveService();
        try {
            return call.call(service);
        } catch (GoogleAuthException | AuthorizationException e) {
            Logger.error(TAG, e, "encounter google drive error");

            // When offline, the auth error is rethrown without unlinking, so a lost connection
            // does not drop the account.
            if (!NetworkUtils.getInstance().isConnected()) {
                throw e;
            }

            // Captured before unlink sets accountName to null, so the recovery path can restore
            // it.
            String recoverAccountName = accountName;
            unlink();

            // The Play Services path falls through and returns null; other auth errors are
            // rethrown. execute() treats a null result as an early completion.
            if (e instanceof GooglePlayServicesAvailabilityException) {
                final Activity activity = host.getActivity();
                if (activity != null) {
                    final int gpsErrorResult =
                            ((GooglePlayServicesAvailabilityException) e)
                                    .getConnectionStatusCode();
                    showPlayServicesError(activity, gpsErrorResult);
                }
            } else if (e instanceof UserRecoverableAuthException) {
                Logger.debug(TAG, "google drive account not authorized, recovering");

                // Restoring the name lets onActivityResult's non-empty check pass and relink after
                // the user approves.
                accountName = recoverAccountName;

                host.startActivityForResult(
                        ((UserRecoverableAuthException) e).getIntent(),
                        REQ_AUTH_GOOGLE_DRIVE2
                );

                // The caller sees this exception instead of the raw auth error. linkAccount
                // ignores it because recovery is already in progress.
                throw new GoogleDriveUnauthorizedException();
            } else {
                throw e;
            }
        }

        return null;
    }

    /**
     * Removes the saved account name, sets the linked flag to false and clears the saved include
     * and exclude folder lists. It signs out only when an in-memory account name exists.
     */
    public void unlink() {
        Logger.debug(TAG, "unlink");

        FeatureGate.getPreferences().edit()
                .remove("gdrive_acname")
                .putBoolean("gdrive_linked", false)
                .apply();

        Settings2.getPrefs().edit()
                .remove("gdrive_dirs")
                .remove("gdrive_dirs_exclude")
                .apply();

        if (!TextUtils.isEmpty(accountName)) {
            signInHelper.signOut(
                    getServiceType(),
                    accountName,
                    new String[] { DRIVE_READONLY }
            );
        }

        accountName = null;
    }

    /**
     * The parent id is inserted as given. For example, "root" gives "'root' in parents and trashed
     * = false and (mimeType = ...)".
     */
    public DriveFileQuery queryFolders(String parentId) {
        return new DriveFileQuery(this)
                .setQuery(String.format(
                        "'%s' in parents and trashed = false and %s",
                        parentId,
                        GoogleDriveHelper.FLAG_GOOGLE_DRIVE_FOLDER_FILTER
                ))
                .setParentId(parentId);
    }

    /**
     * Uses the shared marker as the parent id, so execute's non-empty check passes and onPage
     * reports that marker as the parent.
     */
    public DriveFileQuery querySharedFolders() {
        return new DriveFileQuery(this)
                .setQuery(String.format(
                        "sharedWithMe and trashed = false and %s",
                        GoogleDriveHelper.FLAG_GOOGLE_DRIVE_FOLDER_FILTER
                ))
                .setParentId(PATH_GOOGLE_DRIVE_SHARED);
    }

    public DriveFileQuery queryImages(String parentId) {
        return new DriveFileQuery(this)
                .setQuery(String.format(
                        "'%s' in parents and trashed = false and %s",
                        parentId,
                        GoogleDriveHelper.FLAG_GOOGLE_DRIVE_IMAGE_FILTER
                ))
                .setParentId(parentId);
    }

    /**
     * execute ends with at most one call to onComplete or onError, and a cancelled query gets
     * neither. onPage runs on the thread that called execute.
     */
    public static abstract class FileQueryCallback {
        public abstract void onPage(String parentId, List<DriveFileEntry> result) throws Exception;

        public void onComplete() {
        }

        public void onError(Exception e) {
        }
    }

    /**
     * Made only through the helper's query methods, then set up with chained setters before
     * execute. execute makes its network calls on the calling thread, which is why linkAccount
     * runs it on an io scheduler.
     */
    public static class DriveFileQuery {
        /**
         * Atomic, so a cancel from another thread is seen by the loop. It is checked before and
         * after each page request and is never reset, so once a query is cancelled, execute
         * returns at once.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private final GoogleDriveHelper helper;

        private FileQueryCallback callback;

        private String parentId;

        private String query;

        // when set, listing stops after the first page
        private boolean fetchAllPages;

        /**
         * A null page token asks for the first page. The field list is limited to the values
         * execute reads.
         */
        private FileList requestPage(String pageToken, Drive driveService) throws Exception {
            return driveService.files().list().setQ(query).setSpaces(DRIVE_SPACE)
                    .setFields("nextPageToken, files(id, name, mimeType, modifiedTime, shortcutDetails)")
                    .setPageToken(pageToken).execute();
        }

        public DriveFileQuery setCallback(FileQueryCallback callback) {
            this.callback = callback;
            return this;
        }

        public DriveFileQuery fetchAllPages() {
            fetchAllPages = true;
            return this;
        }

        public DriveFileQuery setParentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public DriveFileQuery setQuery(String query) {
            this.query = query;
            return this;
        }

        /**
         * Loops page by page. For example, a page of 100 files with token "t1" goes to onPage and
         * then "t1" is requested, unless fetchAllPages is set. A page with no next token then ends
         * with onComplete.
         */
        public void execute() {
            if (TextUtils.isEmpty(query) || TextUtils.isEmpty(parentId)) {
                throw new IllegalArgumentException("query and parent id cannot be null");
            }

            String nextPageToken = null;

            FileList result;

            while (!cancelled.get()) {
                try {
                    Logger.debug(TAG, "listing file: query=[%s], page-token=[%s]", query, nextPageToken);
                    // The lambda needs an effectively final copy of the changing token.
                    String finalNextPageToken = nextPageToken;
                    result = helper.executeDriveRequest(
                            driveService -> requestPage(finalNextPageToken, driveService)
                    );
                } catch (Exception e) {
                    Logger.error(TAG, e, "error querying folder %s", parentId);
                    if (callback != null) {
                        callback.onError(e);
                    }
                    return;
                }

                if (cancelled.get()) {
                    Logger.debug(TAG, "file query stopped");
                    return;
                }

                // A null result, as from the Play Services path in executeDriveRequest, or a
                // missing files list ends early with onComplete and no onPage call. An empty but
                // present list still reaches onPage.
                if (!(result == null || result.getFiles() == null)) {
                    if (callback != null) {
                        try {
                            List<File> entries = result.getFiles();
                            List<DriveFileEntry> fileList = new ArrayList<>(entries.size());
                            DriveFileEntry item;
                            DateTime dateTime;
                            long timestamp;
                            File.ShortcutDetails shortcutDetails;
                            for (File entry : entries) {
                                Logger.debug(TAG, "%s -> %s", parentId, entry.getName());

                                dateTime = entry.getModifiedTime();
                                // A missing modified time becomes 0. Otherwise the value is epoch
                                // milliseconds.
                                timestamp = dateTime != null ? dateTime.getValue() : 0;

                                // A shortcut keeps its own name but takes its target's id and mime
                                // type, so a folder shortcut passes isFolder and can be listed by
                                // its id.
                                if (MIMETYPE_GOOGLE_DRIVE_SHORTCUT.equals(entry.getMimeType())) {
                                    shortcutDetails = entry.getShortcutDetails();
                                    if (shortcutDetails == null) {
                                        // invalid, skip
                                        continue;
                                    }
                                    item = new DriveFileEntry(
                                            shortcutDetails.getTargetId(),
                                            entry.getName(),
                                            timestamp,
                                            shortcutDetails.getTargetMimeType()
                                    );
                                } else {
                                    item = new DriveFileEntry(
                                            entry.getId(),
                                            entry.getName(),
                                            timestamp,
                                            entry.getMimeType()
                                    );
                                }
                                fileList.add(item);
                            }
                            callback.onPage(parentId, fileList);
                        } catch (Exception e) {
                            Logger.error(TAG, e, "failed to invoke callback");
                            callback.onError(e);
                            return;
                        }
                    }
                    nextPageToken = result.getNextPageToken();
                    Logger.debug(TAG, "next page token: %s", nextPageToken);
                    // Stops when there is no next token, or after the first page when
                    // fetchAllPages is set.
                    if (nextPageToken == null || fetchAllPages) {
                        Logger.debug(TAG, "propagate complete");
                        if (callback != null) {
                            callback.onComplete();
                        }
                        return;
                    }
                } else {
                    Logger.debug(TAG, "result empty, propagate early complete");
                    if (callback != null) {
                        callback.onComplete();
                    }
                    return;
                }
            }

            // Reached only when cancel was set before a new loop pass began.
            Logger.debug(TAG, "file query stopped");
        }

        public void cancel() {
            cancelled.set(true);
        }

        private DriveFileQuery(GoogleDriveHelper helper) {
            this.helper = helper;
        }
    }

    /**
     * An immutable entry. For shortcuts, id and mimeType describe the target, and modifiedTime is
     * epoch milliseconds or 0.
     */
    public static class DriveFileEntry {
        public final String id;
        public final String name;
        public final long modifiedTime;
        public final String mimeType;

        public DriveFileEntry(String id, String name, long modifiedTime, String mimeType) {
            this.id = id;
            this.name = name;
            this.modifiedTime = modifiedTime;
            this.mimeType = mimeType;
        }

        public boolean isFolder() {
            // A shortcut to a folder also counts as a folder, because execute stores the target's
            // mime type.
            return MIMETYPE_GOOGLE_DRIVE_FOLDER.equals(mimeType);
        }
    }

}
