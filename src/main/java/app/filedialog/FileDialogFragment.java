/*
 * Full-screen dialog fragment that shows a file list in select mode and adds the chosen files as
 * music songs. When a selection arrives, each file's path goes to Settings2, a toast reports
 * either the single file name or the count, and the dialog closes. Configuration changes reach the
 * dialog only through this fragment.
 */
package app.filedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import app.alarm.ToastUtils;
import com.bo.fotoo.ui.file.FileInfo;
import com.bo.fotoo.ui.file.FileListView;
import com.bo.fotoo.ui.file.FileSelectionDialog;
import com.bo.fotoo.R;
import ui.dialog.FullScreenDialogFragment;
import app.settings.Settings2;

import java.util.Iterator;
import java.util.List;

public class FileDialogFragment extends FullScreenDialogFragment {

    @Override
    protected Dialog createFullScreenDialog(
            Bundle savedInstanceState, boolean fullScreen) {
        return new AudioFileDialog(
                getActivity(), fullScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Can be null when the dialog has not been created, so the change is passed on only when a
        // dialog exists.
        AudioFileDialog dialog = (AudioFileDialog) getFullScreenDialog();
        if (dialog != null) {
            dialog.onConfigurationChanged(newConfig);
        }
    }

    /**
     * File selection dialog whose content view is an AudioFileList. Once created, it sends every
     * selection to handleSelection.
     */
    static class AudioFileDialog extends FileSelectionDialog {

        private final Context context;

        public AudioFileDialog(Context context, boolean fullScreen) {
            super(context, fullScreen);
            this.context = context;
        }

        @Override
        protected FileListView createContentView() {
            return new AudioFileList(context);
        }

        @Override
        public void onBackPressed() {
            // Only when the list view returns false for the back press does the dialog's own back
            // handling, and with it closing, take place.
            if (contentView.onBackPressed()) {
                return;
            }
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after super.onCreate, and turns on select mode so the list delivers the chosen
            // files to handleSelection.
            contentView.setOnFileSelectedListener(this::handleSelection);
            contentView.setSelectMode(true);
        }

        /**
         * Receives a raw List; each element is cast to FileInfo. One file produces a toast with
         * its name and several produce a toast with the count.
         */
        private void handleSelection(List list) {
            if (list != null && !list.isEmpty()) {
                if (list.size() == 1) {
                    FileInfo fileInfo = (FileInfo) list.get(0);
                    Settings2.addMusicSong(fileInfo.path);
                    ToastUtils.showText(context,
                            context.getString(R.string.addSingleFile, fileInfo.name));
                } else {
                    Iterator iter = list.iterator();
                    while (iter.hasNext()) {
                        FileInfo fileInfo = (FileInfo) iter.next();
                        Settings2.addMusicSong(fileInfo.path);
                    }
                    ToastUtils.showText(context,
                            context.getString(R.string.addMultipleFiles, list.size()));
                }
            }
            // Reached for null and empty lists as well, so any selection callback closes the
            // dialog.
            dismiss();
        }
    }

}
