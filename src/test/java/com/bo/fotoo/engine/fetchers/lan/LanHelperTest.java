package com.bo.fotoo.engine.fetchers.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.fileentry.BrowseEntry;
import app.fileentry.RootEntry;
import app.fileentry.TextEntry;
import app.photo.PhotoStore;
import app.photo2.PhotoEngine;
import app.settings.Settings2;
import app.smb.SmbCredentials;
import app.smb.SmbEntry;
import app.smb.SmbPathKtKt;
import app.smb2.SmbServerConfig;
import com.bo.fotoo.db.beans.LanCacheDao;
import com.bo.fotoo.engine.fetchers.lan.smb.SmbNoAccessException;
import cloud.CloudTestSupport;
import model.LanCache;

@RunWith(RobolectricTestRunner.class)
public class LanHelperTest {
    /**
     * As a class rule, smbd starts once before the first test of the class and stops after the
     * last.
     */
    @ClassRule
    public static final SambaServer samba = new SambaServer();

    private final LanHelper helper = PhotoEngine.getInstance().getLanHelper();

    /**
     * With a wrong password, listing throws SmbNoAccessException, as
     * credentialsWrongRefusedRightAccepted expects.
     */
    private static SmbCredentials creds(String password) {
        return new SmbCredentials("", SambaServer.USER, password.toCharArray());
    }

    /**
     * Results keep the helper's order; folder paths end in "/" and file paths don't.
     */
    private List<String> children(String path, String password) {
        List<String> paths = new ArrayList<>();
        for (SmbEntry e : helper.listChildren(SmbPathKtKt.parseSmbEntry(path), creds(password))) {
            paths.add(SmbPathKtKt.toSmbPath(e));
        }
        return paths;
    }

    @Test
    public void listsSavedServerAndItsShares() {
        SmbServerConfig server = new SmbServerConfig();
        server.name = "NAS";
        server.path = samba.root();
        Settings2.saveSmbServer(server);

        // listSmbServers is an Rx stream; toBlocking().first() blocks until its first list
        // arrives.
        List<BrowseEntry> servers = helper.listSmbServers().toBlocking().first();
        // A "Saved servers" heading comes first, then a RootEntry for the saved server carrying
        // its path and name: two entries in all.
        assertEquals(2, servers.size());
        assertEquals("Saved servers", ((TextEntry) servers.get(0)).label);
        assertEquals(samba.root(), ((RootEntry) servers.get(1)).path);
        assertEquals("NAS", ((RootEntry) servers.get(1)).name);

        // The server root lists its single share as one folder path, root + "photos/".
        assertEquals(List.of(samba.root() + "photos/"), children(samba.root(), SambaServer.PASSWORD));
    }

    @Test
    public void credentialsWrongRefusedRightAccepted() {
        try {
            // A wrong password must throw before fail is reached; the empty catch is the passing
            // case.
            children(samba.root() + "photos/", "wrong");
            fail("wrong password accepted");
        } catch (SmbNoAccessException expected) {
        }
        // The share's two folders come back with other before trip.
        assertEquals(List.of(samba.root() + "photos/other/", samba.root() + "photos/trip/"),
                children(samba.root() + "photos/", SambaServer.PASSWORD));
    }

    @Test
    public void systemFoldersLeftOutFilesKept() {
        // trip also holds an @eaDir folder, which the listing leaves out, while notes.txt is kept
        // even though it is not a photo.
        List<String> trip = children(samba.root() + "photos/trip/", SambaServer.PASSWORD);
        assertEquals(List.of(samba.root() + "photos/trip/a.png", samba.root() + "photos/trip/day2/",
                samba.root() + "photos/trip/notes.txt"), trip);
    }

    @Test
    public void clearingCachesOfARemovedServerKeepsTheOtherServersCaches() throws Exception {
        LanCacheDao dao = PhotoStore.getDatabase().getLanCacheDao();
        // Each cache row points at a real temp file, so the test can check that the file is
        // deleted along with the row.
        File removedFile = Files.createTempFile("removed", ".png").toFile();
        File keptFile = Files.createTempFile("kept", ".png").toFile();
        dao.insert(new LanCache("smb://removed/photos/a.png", removedFile.getPath(), 1));
        dao.insert(new LanCache("smb://kept/photos/b.png", keptFile.getPath(), 1));
        try {
            // Clearing runs asynchronously, so the removed row is awaited before the file checks.
            helper.clearCachesForPath("smb://removed/");

            CloudTestSupport.await(() -> dao.load("smb://removed/photos/a.png") == null);
            assertFalse(removedFile.exists());
            assertNotNull(dao.load("smb://kept/photos/b.png"));
            assertTrue(keptFile.exists());
        } finally {
            dao.deleteByKey("smb://removed/photos/a.png");
            dao.deleteByKey("smb://kept/photos/b.png");
        }
    }
}
