/*
 * Stateless float reader shared through INSTANCE; getFloat returns 0.0f when the key is missing.
 */
package app.prefs;

import android.content.SharedPreferences;

final class FloatReader implements Preference.ValueReader<Float> {
    static final FloatReader INSTANCE = new FloatReader();

    @Override
    public Float read(String key, SharedPreferences preferences) {
        return preferences.getFloat(key, 0.0f);
    }
}
