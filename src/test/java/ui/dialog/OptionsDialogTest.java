/*
 * Checks OptionsDialog with an ItemClickAdapter. The adapter binds each string into a row's label,
 * and the dialog lists both rows once the looper idles. A row click passes its item to the click
 * listener. With the dismiss option on, a click on primary_text closes the dialog.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsDialogTest {

    @Test
    public void listsItemsAndClickReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemClickAdapter<String> adapter = new ItemClickAdapter<String>() {
            @Override
            protected void bindItem(ItemViewHolder holder, String item) {
                // Each row's label gets its item's text.
                holder.binding().labelText.setText(item);
            }
        };
        adapter.setItems(Arrays.asList("Shuffle", "By date"));
        List<String> clicked = new ArrayList<>();
        adapter.setClickListener(clicked::add);
        OptionsDialog dialog = new OptionsDialog(activity, false);
        dialog.setAdapter(adapter);
        dialog.setShowDismiss(true);
        dialog.show();
        // Idling lets the RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = dialog.findViewById(R.id.loading_recycler);
        assertEquals(2, list.getChildCount());
        TextView second = list.getChildAt(1).findViewById(R.id.labelText);
        assertEquals("By date", second.getText().toString());
        // A click on the second row passes that row's item to the listener.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("By date"), clicked);

        // primary_text is clicked as the dismiss control that setShowDismiss(true) turned on.
        dialog.findViewById(R.id.primary_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialog.isShowing());
    }
}
