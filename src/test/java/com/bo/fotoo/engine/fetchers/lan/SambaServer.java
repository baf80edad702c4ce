/*
 * Runs Samba as a JUnit rule for the LAN tests. before() rebuilds target/samba with a small photo
 * share, writes an smb.conf for a loopback-only server on a free port, adds the share's user to a
 * private password database, starts samba-dcerpcd and smbd, and waits until the port accepts
 * connections. after() destroys both processes and their descendants. root() and server() build on
 * port, which stays 0 until before() runs.
 */
package com.bo.fotoo.engine.fetchers.lan;

import org.junit.rules.ExternalResource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.smb2.SmbServerConfig;

/**
 * Debian's smbd on 127.0.0.1 at a free port, with share "photos" (folders "trip", "trip/day2",
 * "other") of small PNGs and user "fotoo" (mapped to unix "nobody") whose password is PASSWORD.
 * Everything lives under target/samba; the server is stopped after the tests.
 */
public class SambaServer extends ExternalResource {
    public static final String USER = "fotoo";
    public static final String PASSWORD = "s3cret";

    public final File dir = new File("target/samba").getAbsoluteFile();
    public final File share = new File(dir, "share");
    public int port;
    private Process smbd;
    private Process dcerpcd;

    /** A saved server for this share: folders are relative to root(), e.g. "/photos/trip". */
    public SmbServerConfig server(String password, String... folders) {
        // The folders are copied into a new ArrayList so tests can change the list afterwards.
        SmbServerConfig server = new SmbServerConfig();
        server.name = "NAS";
        server.path = root();
        server.username = USER;
        server.password = password;
        server.folders = new ArrayList<>(Arrays.asList(folders));
        return server;
    }

    /** smb://127.0.0.1:port/ */
    public String root() {
        return "smb://127.0.0.1:" + port + "/";
    }

    @Override
    protected void before() throws Throwable {
        deleteAll(dir);
        // Besides Samba's state folders, share/trip/@eaDir and share/#recycle give the listing
        // tests folders that must be left out.
        for (String d : new String[]{"priv", "lock", "state", "cache", "pid", "log", "share/trip/day2", "share/trip/@eaDir", "share/#recycle", "share/other"}) {
            new File(dir, d).mkdirs();
        }
        photo("trip/a.png");
        photo("trip/day2/b.jpg");
        photo("other/c.png");
        // A file that is not a photo, kept in listings but not indexed as a photo.
        Files.write(new File(share, "trip/notes.txt").toPath(), "no photo".getBytes(StandardCharsets.UTF_8));
        // Binding port 0 lets the OS pick a free port; the socket is closed so smbd can bind the
        // same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String d = dir.getPath();
        // The config binds smbd to the loopback address on the chosen port with NetBIOS off,
        // allows SMB1 (NT1) and NTLM logins, turns printing off, and keeps every state file under
        // dir. The read-only share admits only the unix user nobody.
        String conf = "[global]\n"
                + "workgroup = FOTOOWG\nnetbios name = FOTOOTEST\n"
                + "interfaces = 127.0.0.1/8\nbind interfaces only = yes\n"
                + "smb ports = " + port + "\ndisable netbios = yes\n"
                + "server min protocol = NT1\nntlm auth = yes\n"
                + "rpc start on demand helpers = no\n"
                + "load printers = no\nprinting = bsd\nprintcap name = /dev/null\ndisable spoolss = yes\n"
                + "private dir = " + d + "/priv\nlock directory = " + d + "/lock\n"
                + "state directory = " + d + "/state\ncache directory = " + d + "/cache\n"
                + "pid directory = " + d + "/pid\nncalrpc dir = " + d + "/lock/ncalrpc\n"
                + "log file = " + d + "/log/%m.log\n"
                + "passdb backend = tdbsam:" + d + "/priv/passdb.tdb\n"
                + "username map = " + d + "/users.map\n"
                + "[photos]\npath = " + share.getPath() + "\nread only = yes\nforce user = root\nvalid users = nobody\n";
        Files.write(new File(dir, "smb.conf").toPath(), conf.getBytes(StandardCharsets.UTF_8));
        // The map turns the login name fotoo into the unix user nobody, the only valid user of the
        // share.
        Files.write(new File(dir, "users.map").toPath(), ("nobody = " + USER + "\n").getBytes(StandardCharsets.UTF_8));
        // With -s, smbpasswd reads the new password twice from standard input; -c makes it use
        // this config, so the entry lands in priv/passdb.tdb.
        Process p = new ProcessBuilder("smbpasswd", "-c", conf(), "-s", "-a", "nobody")
                .redirectErrorStream(true).start();
        p.getOutputStream().write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        // A non-zero exit aborts setup with smbpasswd's combined output in the message.
        if (p.waitFor() != 0) {
            throw new IOException("smbpasswd: " + new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        // The config sets rpc start on demand helpers = no, so samba-dcerpcd is started here, in
        // the foreground (-F), before smbd.
        dcerpcd = start("/usr/libexec/samba/samba-dcerpcd", "--libexec-rpcds", "-F", "-s", conf());
        smbd = start("smbd", "-F", "-s", conf());
        // Retries a connect every 100 ms for up to 20 s, giving up early if smbd has exited.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !smbd.isAlive()) {
                    throw new IOException("smbd did not start; see " + d + "/log", e);
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        // Child processes are destroyed before each parent; null entries are skipped in case
        // before() failed before starting them.
        for (Process p : new Process[]{smbd, dcerpcd}) {
            if (p != null) {
                p.descendants().forEach(ProcessHandle::destroy);
                p.destroy();
            }
        }
    }

    private String conf() {
        return new File(dir, "smb.conf").getPath();
    }

    /**
     * Each program's combined output goes to log/ under its base name, e.g. log/smbd.out.
     */
    private Process start(String... cmd) throws IOException {
        return new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(dir, "log/" + new File(cmd[0]).getName() + ".out")).start();
    }

    private void photo(String path) throws IOException {
        // A 120 by 90 RGB image with one pixel set, written as PNG when the path ends in ".png"
        // and as JPEG otherwise (b.jpg).
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff0000);
        ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", new File(share, path));
    }

    /**
     * Recursive delete; listFiles returns null for a plain file or a missing path, so those are
     * deleted directly.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }
}
