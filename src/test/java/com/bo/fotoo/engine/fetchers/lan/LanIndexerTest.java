/*
 * Runs LanIndexer over servers saved for the real Samba share. It reads the outcome from four
 * places: the IndexResult, the saved server's weight, the ERROR logs under tag LanIndexer, and the
 * server paths the listener reports as refused. One test mixes a missing folder, a good folder and
 * an excluded subfolder; the other gives a wrong password.
 */
package com.bo.fotoo.engine.fetchers.lan;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.photo2.PhotoEngine;
import app.settings.Settings2;
import app.smb2.SmbServerConfig;
import lanbeto.Indexer;
import rx.observers.TestSubscriber;

/** The LAN indexer against the real Samba share: retries, exclusions and refused credentials. */
@RunWith(RobolectricTestRunner.class)
public class LanIndexerTest {
    @ClassRule
    public static final SambaServer samba = new SambaServer();

    /**
     * Paths of servers whose credentials the indexer reported as refused, in report order.
     */
    private final List<String> refused = new ArrayList<>();

    /**
     * Saves the server to settings first, then runs index() on the calling thread and returns its
     * result.
     */
    private Indexer.IndexResult index(SmbServerConfig server) {
        Settings2.saveSmbServer(server);
        LanIndexer indexer = new LanIndexer(PhotoEngine.getInstance().getLanHelper(), new TestSubscriber<>());
        indexer.setListener((s, credentials) -> refused.add(s.path));
        return indexer.index();
    }

    /**
     * Counts ERROR-level entries under the LanIndexer tag whose message contains text.
     */
    private int logs(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanIndexer")) {
            if (item.type == Log.ERROR && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void failingFolderTriedThreeTimesOthersIndexedExcludedSkipped() {
        // /photos/missing does not exist on the share; /photos/trip holds a.png and day2/b.jpg,
        // and excluding day2 leaves a.png as the only photo.
        SmbServerConfig server = samba.server(SambaServer.PASSWORD, "/photos/missing", "/photos/trip");
        server.foldersExclude = new ArrayList<>(Collections.singletonList("/photos/trip/day2"));

        Indexer.IndexResult result = index(server);

        // The missing folder is logged as failing on three attempts, while the trip folder logs
        // none.
        assertEquals(3, logs("failed to scan " + samba.root() + "photos/missing (attempt #"));
        assertEquals(0, logs("photos/trip (attempt #"));
        assertEquals(1, result.getTotalCount());
        // The saved server's weight matches the one photo indexed.
        assertEquals(1, Settings2.getSmbServer(samba.root()).weight);
        assertEquals(Collections.emptyList(), refused);
    }

    @Test
    public void refusedCredentialsReportedOnceNotRetried() {
        // A wrong password for both folders should be refused once for the server, not once per
        // folder.
        Indexer.IndexResult result = index(samba.server("wrong", "/photos/trip", "/photos/other"));

        // The only refusal is reported with the server root, and no retry attempts are logged.
        assertEquals(Collections.singletonList(samba.root()), refused);
        assertEquals(0, logs("(attempt #"));
        assertEquals(0, result.getTotalCount());
        assertEquals(0, Settings2.getSmbServer(samba.root()).weight);
    }
}
