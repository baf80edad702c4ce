/*
 * Keeps a single Storage reference that is fixed when the holder is constructed.
 */
package app.data;

import storage.Storage;

public class StorageHolder {
    private final Storage store;

    public StorageHolder(Storage store) {
        super();
        this.store = store;
    }
}
