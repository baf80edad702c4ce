package com.bo.fotoo.engine.fetchers.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.jcifs.JcifsProvider;
import app.jcifsng.JcifsNgProvider;
import app.smb.SmbCredentials;
import app.smb.SmbEntry;
import app.smb.SmbPathKtKt;
import app.smb3.SmbjProvider;
import com.bo.fotoo.engine.fetchers.lan.smb.SmbNoAccessException;

@RunWith(RobolectricTestRunner.class)
public class LanSmbTest {
    @ClassRule
    public static final SambaServer samba = new SambaServer();

    private final JcifsProvider jcifs = new JcifsProvider();
    private final SmbjProvider smb = new SmbjProvider(jcifs, new JcifsNgProvider(jcifs));

    private static SmbCredentials creds(String password) {
        return new SmbCredentials("", SambaServer.USER, password.toCharArray());
    }

    private static List<String> names(List<SmbEntry> entries) {
        List<String> names = new ArrayList<>();
        for (SmbEntry e : entries) {
            names.add(SmbPathKtKt.toSmbPath(e));
        }
        return names;
    }

    @Test
    public void listsSharesAndFolders() {
        String root = samba.root();
        assertEquals(List.of(root + "photos/"),
                names(smb.listEntries(SmbPathKtKt.parseSmbEntry(root), creds(SambaServer.PASSWORD))));
        List<String> trip = names(smb.listEntries(SmbPathKtKt.parseSmbEntry(root + "photos/trip/"), creds(SambaServer.PASSWORD)));
        assertTrue(trip.toString(), trip.contains(root + "photos/trip/day2/"));
        assertTrue(trip.toString(), trip.contains(root + "photos/trip/a.png"));
    }

    @Test
    public void wrongPasswordRefused() {
        try {
            smb.listEntries(SmbPathKtKt.parseSmbEntry(samba.root() + "photos/"), creds("wrong"));
            fail();
        } catch (SmbNoAccessException expected) {
        }
    }
}
