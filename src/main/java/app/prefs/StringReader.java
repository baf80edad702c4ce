package app.prefs;

import android.content.SharedPreferences;

final class StringReader implements Preference.ValueReader<String> {
    static final StringReader INSTANCE = new StringReader();

    @Override
    public String read(String key, SharedPreferences preferences) {
        return preferences.getString(key, null);
    }
}
