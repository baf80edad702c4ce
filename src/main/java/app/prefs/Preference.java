package app.prefs;

import android.content.SharedPreferences;

import sh.e_2;

import wh.f_2;

public final class Preference<T> {
    public interface ValueReader<T> {
        public T read(String key, SharedPreferences sharedPreferences);
    }

    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;
    private final ValueReader<T> reader;
    private final e_2<T> values;

    Preference(SharedPreferences preferences, final String key, final T defaultValue, final ValueReader<T> reader, e_2<String> changes) {
        super();
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        this.reader = reader;
        // The predicate passes only changes to this preference's key.
        this.values = changes.F(new f_2<String, Boolean>() {
            @Override
            public Boolean e(String keyChanged) {
                return key.equals(keyChanged);
            }
        }).j0("<init>").Z().R(new f_2<String, T>() {
            @Override
            public T e(String keyChanged) {
                return Preference.this.get();
            }
        });
    }

    public e_2<T> observe() {
        return values;
    }

    /**
     * A missing key yields defaultValue. The reader's own fallback is not used here.
     */
    public T get() {
        return !preferences.contains(key)? defaultValue: reader.read(key, preferences);
    }
}
