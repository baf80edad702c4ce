/*
 * Keeps the Storage client given at construction in a final field.
 */
package app.holder;

import g4.Storage;

public class ResultHolder {
    private final Storage client;

    public ResultHolder(Storage client) {
        this.client = client;
    }
}
