/*
 * Each builder call only records an item id; the local folder is read when get() runs on a
 * request, so a bad id or a path with ".." surfaces there as ItemNotFound. Each children page
 * lists and sorts the folder again, starting 50 entries further on.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.http.OneDriveServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's client and the OneDrive service behind it (not on Maven
 * Central): the drive is the local folder named by the system property "fotoo.onedrive.root".
 * Sign-in succeeds while that folder exists and fails with AuthenticationFailure otherwise. An
 * item's id is its path below the folder, base64url-encoded; children come in pages of 50.
 */
public class OneDriveClient implements IOneDriveClient {
    private static final int PAGE = 50;
    private static final String DRIVE_ID = "local";
    private final File root;

    private OneDriveClient(File root) {
        this.root = root;
    }

    public static class Builder {
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            String folder = System.getProperty("fotoo.onedrive.root");
            if (folder == null || !new File(folder).isDirectory()) {
                callback.failure(new ClientException("sign-in failed", null, OneDriveErrorCodes.AuthenticationFailure));
            } else {
                callback.success(new OneDriveClient(new File(folder)));
            }
        }
    }

    @Override
    public IAuthenticator getAuthenticator() {
        // Logout reports success at once and signs nothing out, unlike the OneDrive SDK, where it
        // ends the account session.
        return callback -> callback.success(null);
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return drive;
    }

    /**
     * Ignores driveId and returns the one local drive, unlike the OneDrive SDK, where each drive
     * id addresses its own drive.
     */
    @Override
    public IDriveRequestBuilder getDrives(String driveId) {
        return drive;
    }

    private final IDriveRequestBuilder drive = new IDriveRequestBuilder() {
        @Override
        public IItemRequestBuilder getItems(String id) {
            return item(id);
        }

        @Override
        public IItemRequestBuilder getRoot() {
            return item(idOf(""));
        }
    };

    private static String idOf(String relative) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    private File fileOf(String id) {
        String relative = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
        File f = new File(root, relative);
        if (relative.contains("..") || !f.exists()) {
            throw new OneDriveServiceException("item not found: " + id, OneDriveErrorCodes.ItemNotFound);
        }
        return f;
    }

    private String relative(File f) {
        return f.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
    }

    private Item toItem(File f) {
        String rel = relative(f);
        Item item = new Item();
        item.id = idOf(rel);
        item.name = f.equals(root) ? "root" : f.getName();
        item.lastModifiedDateTime = Calendar.getInstance();
        item.lastModifiedDateTime.setTimeInMillis(f.lastModified());
        if (!f.equals(root)) {
            String parent = relative(f.getParentFile());
            item.parentReference = new ItemReference();
            item.parentReference.driveId = DRIVE_ID;
            item.parentReference.id = idOf(parent);
            item.parentReference.path = "/drive/root:" + parent;
        }
        if (f.isDirectory()) {
            item.folder = new Item.Folder();
            String[] children = f.list();
            item.folder.childCount = children == null ? 0 : children.length;
        } else {
            item.file = new Item.File();
            if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                item.image = new Item.Image();
            }
        }
        return item;
    }

    private IItemRequestBuilder item(String id) {
        return new IItemRequestBuilder() {
            @Override
            public IItemRequest buildRequest() {
                return () -> toItem(fileOf(id));
            }

            @Override
            public IItemCollectionRequestBuilder getChildren() {
                return children(id, 0);
            }

            @Override
            public IItemStreamRequestBuilder getContent() {
                return () -> () -> {
                    try {
                        return new FileInputStream(fileOf(id));
                    } catch (IOException e) {
                        throw new ClientException("download failed", e, OneDriveErrorCodes.GeneralException);
                    }
                };
            }
        };
    }

    private IItemCollectionRequestBuilder children(String id, int offset) {
        return () -> () -> {
            File[] files = fileOf(id).listFiles();
            if (files == null) files = new File[0];
            Arrays.sort(files);
            List<Item> page = new ArrayList<>();
            for (int i = offset; i < Math.min(files.length, offset + PAGE); i++) {
                page.add(toItem(files[i]));
            }
            boolean more = offset + PAGE < files.length;
            return new IItemCollectionPage() {
                @Override
                public List<Item> getCurrentPage() {
                    return page;
                }

                @Override
                public IItemCollectionRequestBuilder getNextPage() {
                    return more ? children(id, offset + PAGE) : null;
                }
            };
        };
    }
}
