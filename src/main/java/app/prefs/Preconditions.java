/*
 * Throws NullPointerException with the given message when object is null, else returns quietly.
 */
package app.prefs;

final class Preconditions {
    static void requireNonNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
