/*
 * Keeps the Storage passed to its constructor in a private final field.
 */
package app.connection;

import storage.Storage;

public class ConnectionHolder {
    private final Storage connection;
    public ConnectionHolder(Storage conn) {
        connection = conn;
    }
}
