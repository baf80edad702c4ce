/*
 * Shows the stream options sheets in a bare FragmentActivity. It checks that tapping an option
 * passes that option's code to the callback and closes the sheet. It also checks that the LAN
 * sheet shows its title and a visible message.
 */
package app.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bo.fotoo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A stream's options sheet: 1 picks folders, 2 disables; the LAN sheet names itself. */
@RunWith(RobolectricTestRunner.class)
public class StreamOptionsSheetTest {

    /**
     * The callback is a Kotlin function type, so the Java lambda returns Unit.INSTANCE. Idling
     * lets the fragment transaction run so getDialog isn't null.
     */
    private Dialog show(OptionsDialogFragment sheet, List<Integer> chosen) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sheet.setCallback(which -> {
            chosen.add(which);
            return kotlin.Unit.INSTANCE;
        });
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.getDialog();
    }

    @Test
    public void optionsReachTheCallbackAndCloseTheSheet() {
        List<Integer> chosen = new ArrayList<>();
        Dialog dialog = show(new OptionsDialogFragment(), chosen);
        // Unlink reports 2, and the sheet is expected to dismiss itself after the callback.
        dialog.findViewById(R.id.ft_tv_btn_unlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), chosen);
        assertFalse(dialog.isShowing());

        chosen.clear();
        // A fresh sheet is needed because the first one was dismissed.
        dialog = show(new OptionsDialogFragment(), chosen);
        dialog.findViewById(R.id.ft_tv_btn_select_folders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), chosen);
    }

    @Test
    public void lanSheetShowsItsTitleAndMessage() {
        Dialog dialog = show(new LanOptionsDialog(), new ArrayList<>());
        TextView title = dialog.findViewById(R.id.ft_tv_title);
        TextView message = dialog.findViewById(R.id.ft_tv_message);
        // Visibility is checked too, since a message with the right text could still be hidden.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(dialog.getContext().getString(R.string.title_lan), title.getText().toString());
        assertEquals(dialog.getContext().getString(R.string.options_message_lan), message.getText().toString());
    }
}
