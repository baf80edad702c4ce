/*
 * Checks the Settings2 store. A setter's value is read back and emitted to subscribers, the custom
 * display interval stream agrees with its getters, and adding dropbox folders keeps each one.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Subscription;
import util.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void setterIsReadBackAndEmitted() {
        List<Integer> seen = new ArrayList<>();
        // The subscription is made before the set, and only the last element is compared, so any
        // earlier emission doesn't matter; idle lets a main-looper delivery run.
        Subscription s = Settings2.getDecorPhotoDetailsFlags().asObservable().subscribe(seen::add);
        Settings2.setDecorPhotoDetailsFlags(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, (int) Settings2.getDecorPhotoDetailsFlags().get());
        assertEquals(Integer.valueOf(42), seen.get(seen.size() - 1));
        s.unsubscribe();
    }

    @Test
    public void customDisplayIntervalWithNoValueMatchesItsGetter() {
        // Only the mode is stored, so unit and value come from their defaults. The streamed millis
        // must equal DateFormatter's conversion of those defaults.
        Settings2.getPrefs().edit().putString("display_interval", "custom").commit();
        long expected = DateFormatter.toMillis(Settings2.getDisplayIntervalCustomUnit(),
                Settings2.getDisplayIntervalCustomValue());
        // The timeout makes the test fail after 5 s instead of blocking if the stream emits
        // nothing.
        long streamed = Settings2.getDisplayInterval().timeout(5, TimeUnit.SECONDS).toBlocking().first();
        assertEquals(expected, streamed);
    }

    @Test
    public void aFolderWhoseNameBeginsWithASelectedOneIsAddedToo() {
        // /trip2 begins with /trip, yet both are kept, in the order added.
        Settings2.addDropboxDirs(Collections.singletonList("/trip"));
        Settings2.addDropboxDirs(Collections.singletonList("/trip2"));
        assertArrayEquals(new String[] {"/trip", "/trip2"}, Settings2.getDropboxDirsNow());
    }
}
