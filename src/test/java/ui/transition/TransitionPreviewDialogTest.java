/*
 * Robolectric tests that show TransitionPreviewDialog on a bare activity and click its pager
 * pages. The pager's adapter appears only after show() returns, so each test first polls the main
 * looper until it is set. Pages are then found by their label text. The stored choice is read back
 * through Settings2 after the looper has run the work each click posts.
 */
package ui.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bo.fotoo.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class TransitionPreviewDialogTest {

    /**
     * Looks only at the pager's attached children, which by ViewPager's default are the current
     * page and its immediate neighbours. A page further away is not found and gives null.
     */
    private static View pageLabelled(ViewGroup pager, String label) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ArrayList<View> out = new ArrayList<>();
            page.findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) return page;
        }
        return null;
    }

    /**
     * Blocks for the settings observable's first value, which is the list of chosen effect ids at
     * that moment.
     */
    private static List<Integer> chosen() {
        return Settings2.getTransitionEffects().toBlocking().first();
    }

    @Test
    public void listsTheFactoryTransitionsAndATapTogglesTheChoice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransitionPreviewDialog dialog = new TransitionPreviewDialog(activity);
        List<String> askedForPremium = new ArrayList<>();
        dialog.setSelectionListener(() -> askedForPremium.add("locked"));
        dialog.show();
        ViewPager pager = dialog.findViewById(R.id.pager);
        // Tries up to 100 times, 20 ms apart, so about two seconds in all. Each pass idles the
        // main looper so that work posted to it can set the adapter.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(pager.getAdapter());
        assertEquals(16, pager.getAdapter().getCount());
        // opens on the page of the chosen transition: the default, 6
        assertEquals(Collections.singletonList(6), chosen());
        // The chosen effect 6 sits on page 1, so a page index and an effect id are not the same
        // number.
        assertEquals(1, pager.getCurrentItem());

        View page = pageLabelled(pager, activity.getString(R.string.transition_effect_option_6));
        assertNotNull(page);
        // The first click empties the choice and the second restores it, so an empty list is a
        // valid stored state.
        page.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), chosen());
        page.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(6), chosen());

        // a transition outside the free set asks for premium and stays unchosen
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to item 4 is what attaches effect 8's page, since pageLabelled searches attached
        // pages only.
        View locked = pageLabelled(pager, activity.getString(R.string.transition_effect_option_8));
        assertNotNull(locked);
        locked.performClick();
        // This is checked without idling the looper, so the premium request has to happen inside
        // the click itself.
        assertEquals(Collections.singletonList("locked"), askedForPremium);
        assertTrue(!chosen().contains(8));
        dialog.dismiss();
    }

    @Test
    public void theCheckIconGrowsBackToFullSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransitionPreviewDialog dialog = new TransitionPreviewDialog(activity);
        dialog.show();
        ViewPager pager = dialog.findViewById(R.id.pager);
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View page = pageLabelled(pager, activity.getString(R.string.transition_effect_option_6));
        assertNotNull(page);
        page.performClick();
        page.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageView check = checkIcon(page);
        assertNotNull(check);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(1f, check.getScaleX(), 0.001f);
        dialog.dismiss();
    }

    /**
     * Depth-first search in child order that returns the first ImageView met, or null. The test
     * takes that first ImageView to be the check icon.
     */
    private static ImageView checkIcon(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = checkIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
