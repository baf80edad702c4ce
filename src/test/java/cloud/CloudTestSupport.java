package cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.photo2.Photo;
import app.photo2.PhotoEngine;
import rx.Subscription;

/** Helpers the cloud source tests share: photo files, waiting on the main looper and the main stream, finding views. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    public static void writePhoto(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the main looper until the condition holds (1000 steps of 50 ms, some 50 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits until photos with all the names have come through the main stream, going on to the
     * next photo after each as the Next button does (left alone, the stream brings one a display
     * interval); returns the names come by then.
     */
    public static Set<String> awaitMainStreamNames(String... names) throws InterruptedException {
        List<Photo> shown = Collections.synchronizedList(new ArrayList<>());
        Subscription subscription = PhotoEngine.getInstance().getMainStream().getPhotos().subscribe(shown::add);
        Set<String> seen = new HashSet<>();
        List<String> wanted = Arrays.asList(names);
        try {
            for (int n = 1; n <= 10 && !seen.containsAll(wanted); n++) {
                if (n > 1) PhotoEngine.getInstance().skipMain();
                int count = n;
                // the first photo comes blurred and nameless, then named
                await(() -> {
                    int named = 0;
                    for (Photo photo : new ArrayList<>(shown)) {
                        if (photo.name != null) {
                            seen.add(photo.name);
                            named++;
                        }
                    }
                    return named >= count;
                });
            }
        } finally {
            subscription.unsubscribe();
        }
        assertTrue(seen.toString(), seen.containsAll(wanted));
        return seen;
    }

    /** The first visible view under root showing exactly text. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The check box in the folder row that shows name. */
    public static CheckBox rowCheckBox(View root, String name) {
        return findCheckBox(row(root, name));
    }

    /** The folder row that shows name. */
    public static View row(View root, String name) {
        View row = findText(root, name);
        while (row != null && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox c = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }
}
