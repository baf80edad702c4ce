/*
 * Typed view of one SharedPreferences key whose asObservable() emits the current value, then the
 * value again after each change of that key.
 */
package app.prefs;

import android.content.SharedPreferences;

import rx.Observable;
import rx.functions.Func1;

public final class Preference<T> {
    public interface ValueReader<T> {
        public T read(String key, SharedPreferences sharedPreferences);
    }

    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;
    private final ValueReader<T> reader;
    private final Observable<T> values;

    Preference(SharedPreferences preferences, final String key, final T defaultValue, final ValueReader<T> reader, Observable<String> changes) {
        super();
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        this.reader = reader;
        // The startWith placeholder gives each subscriber the current value at once;
        // onBackpressureLatest keeps only the newest pending change, and map re-reads through
        // get().
        this.values = changes.filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String keyChanged) {
                return key.equals(keyChanged);
            }
        }).startWith("<init>").onBackpressureLatest().map(new Func1<String, T>() {
            @Override
            public T call(String keyChanged) {
                return Preference.this.get();
            }
        });
    }

    public Observable<T> asObservable() {
        return values;
    }

    public T get() {
        // A missing key returns defaultValue without calling the reader, even when the default is
        // null.
        return !preferences.contains(key)? defaultValue: reader.read(key, preferences);
    }
}
