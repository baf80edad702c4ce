/*
 * Checks LanPathValidator.isPlayable against a server saved with one chosen folder and one
 * excluded subfolder, with the lan preference on and then off. It also checks that
 * SmbServerConfig.addFolder keeps a single entry when a folder is added twice or under one already
 * chosen.
 */
package com.bo.fotoo.engine.fetchers.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import app.settings.Settings2;
import app.smb2.SmbServerConfig;

/** A queued LAN photo plays only while LAN is on and its path lies under a chosen, not excluded folder. */
@RunWith(RobolectricTestRunner.class)
public class LanPathValidatorTest {
    /**
     * Used only as a path prefix that must match the saved server's path.
     */
    private static final String ROOT = "smb://nas.local:4450/";

    private static boolean playable(String path) {
        // Only the smb path varies between calls; the other constructor arguments stay fixed.
        return new LanPathValidator(ROOT + path, "/cache/x", "x", "y").isPlayable();
    }

    @Test
    public void chosenFolderPlaysExcludedOtherAndLanOffDoNot() {
        SmbServerConfig server = new SmbServerConfig();
        server.path = ROOT;
        server.folders = new ArrayList<>(Collections.singletonList("/photos/trip"));
        server.foldersExclude = new ArrayList<>(Collections.singletonList("/photos/trip/day2"));
        Settings2.saveSmbServer(server);
        Settings2.getPrefs().edit().putBoolean("lan", true).commit();

        // Inside /photos/trip plays; inside the excluded /photos/trip/day2 and outside every
        // chosen folder does not.
        assertTrue(playable("photos/trip/a.png"));
        assertFalse(playable("photos/trip/day2/b.jpg"));
        assertFalse(playable("photos/other/c.png"));

        // With lan off, even the path that played above is refused.
        Settings2.getPrefs().edit().putBoolean("lan", false).commit();
        assertFalse(playable("photos/trip/a.png"));
    }

    @Test
    public void aFolderChosenAlreadyOrUnderAChosenOneIsStoredOnce() {
        SmbServerConfig server = new SmbServerConfig();
        // Adding "/photos" twice and then "/photos/trip" leaves the single entry "/photos".
        server.addFolder("/photos");
        server.addFolder("/photos");
        server.addFolder("/photos/trip");
        assertEquals(Collections.singletonList("/photos"), server.folders);
    }
}
