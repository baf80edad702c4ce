/*
 * Stateless boolean reader shared through INSTANCE; getBoolean returns false when the key is
 * missing.
 */
package app.prefs;

import android.content.SharedPreferences;

final class BooleanReader implements Preference.ValueReader<Boolean> {
    static final BooleanReader INSTANCE = new BooleanReader();

    @Override
    public Boolean read(String key, SharedPreferences preferences) {
        return preferences.getBoolean(key, false);
    }
}
