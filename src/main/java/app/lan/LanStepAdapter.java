/*
 * Supplies a single stepper step that embeds a LAN folder picker. The step blocks completion until
 * some saved SMB server has at least one folder. The picker is built with the LanHelper passed to
 * the adapter, is refreshed when the step is selected and gets the back presses routed to the
 * step. When verification fails, the step shows a dialog telling the user a folder is required.
 */
package app.lan;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bo.fotoo.engine.fetchers.lan.LanHelper;
import com.bo.fotoo.ui.folder.LanFolderSelectView;
import com.bo.fotoo.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import app.settings.Settings2;
import app.smb2.SmbServerConfig;
import app.smb2.SmbServerList;
import app.steps.AbstractStep;
import app.steps.AbstractStepAdapter;

import java.util.Objects;

public class LanStepAdapter extends AbstractStepAdapter {

    private final LanHelper fetcher;

    public LanStepAdapter(StepperLayout layout, LanHelper fetcher) {
        super(layout);
        this.fetcher = fetcher;
    }

    @Override
    public int getCount() {
        // One step only, so createStep ignores its position.
        return 1;
    }

    @Override
    protected AbstractStep createStep(int position) {
        return new SmbFolderStep(context);
    }

    private final class SmbFolderStep extends AbstractStep {

        private final LanFolderSelectView folderView;

        /**
         * Gives the picker's title a white background, dark text and a dark back tint before
         * adding it to the step.
         */
        public SmbFolderStep(Context context) {
            super(context);
            folderView = new LanFolderSelectView(context, fetcher);
            folderView.setTitleBackground(android.R.color.white);
            folderView.setTitleTextColor(context.getResources().getColor(R.color.grey_900));
            folderView.setBackTintColor(context.getResources().getColor(R.color.icon_dark));
            addView(folderView);
        }

        /**
         * Reads the stored server list at verification time. A null list, null or empty items, or
         * no server with a non-empty folders list all give a "no smb folder" error; otherwise it
         * returns null and the step may complete. Example: with two servers, one with null folders
         * and one with a folder, the loop stops at the second and returns null.
         */
        @Override
        public VerificationError verifyStep() {
            SmbServerList servers = Settings2.getSmbServersNow();
            if (servers == null || servers.items == null || servers.items.isEmpty()) {
                return new VerificationError("no smb folder");
            }

            boolean found = false;
            for (SmbServerConfig entry : servers.items) {
                if (entry.folders != null && !entry.folders.isEmpty()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return new VerificationError("no smb folder");
            }
            return null;
        }

        /**
         * mutate() gives the wrapped drawable its own state, so the tint does not leak into other
         * uses of the same close icon; requireNonNull throws if the resource cannot be loaded.
         */
        @Override
        public void onError(VerificationError error) {
            final Drawable icon = Objects.requireNonNull(ContextCompat.getDrawable(LanStepAdapter.this.context, R.drawable.ic_close_black_24dp));
            final Drawable iconEmpty = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTint(iconEmpty, LanStepAdapter.this.context.getResources().getColor(R.color.fab_color));
            new MaterialDialog.Builder(getContext())
                    .title(R.string.folder_required_title)
                    .content(R.string.folder_required_message)
                    .positiveText(R.string.ok)
                    .icon(iconEmpty)
                    .show();
        }

        /**
         * Returns whether the picker consumed the back press.
         */
        @Override
        public boolean handleBack() {
            return folderView.handleSubclassBack();
        }

        /**
         * Refreshes the picker each time the step is shown.
         */
        @Override
        public void onSelected() {
            folderView.refresh(true);
        }
    }
}
