/*
 * Keeps the Storage passed to the constructor in a final field for the wrapper's lifetime.
 */
package app.wrap;

import storage.Storage;

/**
 * 持有一个 {@link Storage} 的包装器
 */
public class ConfigWrapper {

    private final Storage delegate;

    public ConfigWrapper(Storage delegate) {
        this.delegate = delegate;
    }
}
