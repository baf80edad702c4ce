/*
 * Stateless int reader shared through INSTANCE; getInt returns 0 when the key is missing.
 */
package app.prefs;

import android.content.SharedPreferences;

final class IntegerReader implements Preference.ValueReader<Integer> {
    static final IntegerReader INSTANCE = new IntegerReader();

    @Override
    public Integer read(String key, SharedPreferences preferences) {
        return preferences.getInt(key, 0);
    }
}
