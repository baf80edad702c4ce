package remoteconfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.remoteconfig.RemoteConfigServer;

/** Starts the remote config stand-in once, serving a copy of src/test/resources/remoteconfig, and points the app at it. */
public final class ConfigServerRule {
    private static RemoteConfigServer server;
    private static File folder;

    private ConfigServerRule() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            folder = Files.createTempDirectory("remoteconfig").toFile();
            server = RemoteConfigServer.start(folder);
            System.setProperty("fotoo.config.url", server.baseUrl());
        }
        restoreConfig();
    }

    /** The file the server answers with; tests may remove it and restore it. */
    static File configFile() {
        return new File(folder, "ftconfig.json");
    }

    static void restoreConfig() throws Exception {
        try (InputStream in = ConfigServerRule.class.getResourceAsStream("/remoteconfig/ftconfig.json")) {
            Files.copy(in, configFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
