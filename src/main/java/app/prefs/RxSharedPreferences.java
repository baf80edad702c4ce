/*
 * Builds Preference objects over one SharedPreferences and hands every one of them the same stream
 * of changed keys. That stream is backed by a change listener on preferences which exists only
 * while someone is subscribed. Each factory method checks the key for null and picks the reader
 * matching the value type.
 */
package app.prefs;

import android.content.SharedPreferences;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public final class RxSharedPreferences {
    private final SharedPreferences preferences;
    private final Observable<String> changes;

    private static final Boolean DEFAULT_BOOLEAN = false;
    private static final Integer DEFAULT_INT = 0;
    private static final Long DEFAULT_LONG = 0L;
    private static final Float DEFAULT_FLOAT = 0.0f;

    private RxSharedPreferences(final SharedPreferences preferences) {
        super();
        this.preferences = preferences;
        // share() subscribes upstream for the first subscriber and unsubscribes when the last one
        // leaves, so one listener serves all subscribers and is registered again on the next
        // subscription.
        this.changes = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                        // Each change delivers only the key; Preference re-reads the value itself.
                        subscriber.onNext(key);
                    }
                };
                preferences.registerOnSharedPreferenceChangeListener(listener);
                // Unsubscribing removes the listener, so a finished subscription leaves nothing
                // registered on preferences.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        preferences.unregisterOnSharedPreferenceChangeListener(listener);
                    }
                }));
            }
        }).share();
    }

    public static RxSharedPreferences create(SharedPreferences preferences) {
        // A null preferences fails here rather than on the first read.
        Preconditions.requireNonNull(preferences, "preferences == null");
        return new RxSharedPreferences(preferences);
    }

    /**
     * The shorthand factories default to false, 0 and null; floats and longs need an explicit
     * default.
     */
    public Preference<Boolean> booleanPreference(String key) {
        return booleanPreferenceOf(key, DEFAULT_BOOLEAN);
    }

    public Preference<Boolean> booleanPreferenceOf(String key, Boolean defaultValue) {
        Preconditions.requireNonNull(key, "key == null");
        return new Preference<Boolean>(preferences, key, defaultValue, BooleanReader.INSTANCE, changes);
    }

    public Preference<Float> floatPreferenceOf(String key, Float defaultValue) {
        Preconditions.requireNonNull(key, "key == null");
        return new Preference<Float>(preferences, key, defaultValue, FloatReader.INSTANCE, changes);
    }

    public Preference<Integer> intPreference(String key) {
        return intPreferenceOf(key, DEFAULT_INT);
    }

    public Preference<Integer> intPreferenceOf(String key, Integer defaultValue) {
        Preconditions.requireNonNull(key, "key == null");
        return new Preference<Integer>(preferences, key, defaultValue, IntegerReader.INSTANCE, changes);
    }

    public Preference<Long> longPreferenceOf(String key, Long defaultValue) {
        Preconditions.requireNonNull(key, "key == null");
        return new Preference<Long>(preferences, key, defaultValue, LongReader.INSTANCE, changes);
    }

    public Preference<String> stringPreference(String key) {
        return stringPreferenceOf(key, null);
    }

    public Preference<String> stringPreferenceOf(String key, String defaultValue) {
        Preconditions.requireNonNull(key, "key == null");
        return new Preference<String>(preferences, key, defaultValue, StringReader.INSTANCE, changes);
    }
}
