package remoteconfig;

import java.io.File;
import java.net.URISyntaxException;

import standin.remoteconfig.RemoteConfigServer;

/** Starts the remote config stand-in once, serving src/test/resources/remoteconfig, and points the app at it. */
public final class ConfigServerRule {
    private static RemoteConfigServer server;

    private ConfigServerRule() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = RemoteConfigServer.start(folder());
            System.setProperty("fotoo.config.url", server.baseUrl());
        }
    }

    static File folder() throws URISyntaxException {
        return new File(ConfigServerRule.class.getResource("/remoteconfig/ftconfig.json").toURI()).getParentFile();
    }
}
