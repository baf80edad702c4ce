/*
 * Stateless long reader shared through INSTANCE; getLong returns 0L when the key is missing.
 */
package app.prefs;

import android.content.SharedPreferences;

final class LongReader implements Preference.ValueReader<Long> {
    static final LongReader INSTANCE = new LongReader();

    @Override
    public Long read(String key, SharedPreferences preferences) {
        return preferences.getLong(key, 0L);
    }
}
