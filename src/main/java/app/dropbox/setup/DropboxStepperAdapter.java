/*
 * Supplies the two pages of the Dropbox setup stepper: position 0 is a sign-in page and position 1
 * a folder picker, both sharing the DropboxHelper passed in. The sign-in page shows link status
 * from a FeatureGate observable, and one second after it is selected it starts linking if no key
 * is stored. It also blocks moving forward until a key exists. The folder page hosts a
 * DropboxFolderView and fails verification until a folder is saved in settings, showing a warning
 * dialog on failure.
 */
package app.dropbox.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bo.fotoo.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.VerificationError;
import rx.Subscription;
import app.settings.FeatureGate;
import app.settings.Settings2;
import app.steps.AbstractStep;
import app.steps.AbstractStepAdapter;
import app.subscriber.LoggingSubscriber;
import com.bo.fotoo.engine.fetchers.dropbox.DropboxHelper;
import com.bo.fotoo.ui.folder.DropboxFolderView;
import com.stepstone.stepper.StepperLayout;

import java.util.Objects;


public class DropboxStepperAdapter
        extends AbstractStepAdapter {

    private final DropboxHelper dropbox;

    public DropboxStepperAdapter(StepperLayout stepperLayout,
                                 DropboxHelper dropbox) {
        super(stepperLayout);
        this.dropbox = dropbox;
    }

    @Override
    public int getCount() {
        // Fixed page count; createStep must cover every position below it.
        return 2;
    }

    @Override
    protected AbstractStep createStep(int position) {
        switch (position) {
            case 0:
                return new DropboxLoginStep(context);
            case 1:
                return new DropboxFolderStep(context);
            default:
                // Any position other than 0 or 1 lies outside getCount and fails fast.
                throw new UnsupportedOperationException("position " + position + " not supported");
        }
    }

    final class DropboxLoginStep
            extends AbstractStep
            implements BlockingStep {

        TextView statusText;

        public DropboxLoginStep(Context context) {
            super(context);

            LayoutInflater.from(context)
                    .inflate(R.layout.step_app_signin, this);

            TextView title = findViewById(R.id.step_title);
            title.setText(R.string.dropbox_step_title);

            ImageView logo = findViewById(R.id.app_icon);
            logo.setImageResource(R.drawable.logo_dbx_small);

            statusText = findViewById(R.id.step_message);

            addSubscription(this::startLoginCheck);
        }

        /**
         * Posted with a delay from onSelected. It starts the link flow only when no key is stored,
         * so selecting an already linked page does nothing.
         */
        private final Runnable loginCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (!dropbox.isKeyStored()) {
                    dropbox.link(DropboxStepperAdapter.this.context);
                }
            }
        };

        private Subscription startLoginCheck() {
            return FeatureGate.getInstance()
                    .observe()
                    .subscribe(new LoginCheckTask(this, "DropboxStepsAdapter"));
        }

        @Override
        public VerificationError verifyStep() {
            return null;
        }

        @Override
        public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
            callback.complete();
        }

        /**
         * Without a stored key the callback is never invoked, so the stepper stays on this page.
         */
        @Override
        public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
            // only move forward once Dropbox is linked
            if (dropbox.isKeyStored()) {
                callback.goToNextStep();
            }
        }

        @Override
        public void onError(VerificationError errorMessage) {

        }

        @Override
        public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
            callback.goToPrevStep();
        }

        @Override
        public void release() {
            super.release();
            // Cancels a pending delayed link so it cannot fire after the step is released.
            statusText.removeCallbacks(loginCheckRunnable);
        }

        @Override
        public void onSelected() {
            // Removing first keeps repeated selection from queuing several link attempts;
            // selecting twice within 1000 ms leaves a single pending run.
            statusText.removeCallbacks(loginCheckRunnable);
            statusText.postDelayed(loginCheckRunnable, 1000);
        }

        class LoginCheckTask
                extends LoggingSubscriber<String> {

            final DropboxLoginStep step;

            LoginCheckTask(DropboxLoginStep step, String tag) {
                super(tag);
                this.step = step;
            }

            @Override
            public void onNext(String value) {
                // A non-empty value is treated as linked. The linked message is followed by three
                // line breaks and then the hint, tinted in the accent colour over its whole
                // length. A null or empty value shows the not-linked status instead.
                if (!TextUtils.isEmpty(value)) {
                    step.statusText.setText(R.string.dropbox_linked);

                    step.statusText.append("\n\n\n");
                    SpannableString link = new SpannableString(
                            step.getContext().getString(R.string.dropbox_linked_hint)
                    );
                    int color = step.getResources().getColor(R.color.accent);
                    link.setSpan(new ForegroundColorSpan(color),
                            0, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    step.statusText.append(link);
                } else {
                    step.statusText.setText(R.string.dropbox_not_linked_status);
                }
            }
        }
    }

    private final class DropboxFolderStep
            extends AbstractStep {

        private final DropboxFolderView folderView;

        public DropboxFolderStep(Context context) {
            super(context);

            folderView = new DropboxFolderView(
                    context, dropbox);

            folderView.setTitleBackground(android.R.color.white);
            folderView.setTitleTextColor(context.getResources().getColor(R.color.grey_900));
            folderView.setBackTintColor(context.getResources().getColor(R.color.icon_dark));

            addView(folderView);
        }

        @Override
        public VerificationError verifyStep() {
            // a folder must be selected to finish
            String[] selected = Settings2.getDropboxDirsNow();
            // Only the first saved folder is checked. Null, an empty array or an empty first entry
            // such as {""} fails with a "skipped" error, while {"/Photos"} passes and allows
            // completion.
            if (selected == null || selected.length == 0 || TextUtils.isEmpty(selected[0])) {
                return new VerificationError("skipped");
            } else {
                return null;
            }
        }

        /**
         * Called by the stepper when verifyStep returns an error; it tells the user that a folder
         * is required.
         */
        @Override
        public void onError(VerificationError errorMessage) {
            Drawable warningX = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_close_black_24dp);
            Objects.requireNonNull(warningX);
            // Mutating the wrapped drawable gives it its own state, so the fab_color tint does not
            // spread to other uses of the same resource.
            warningX = DrawableCompat.wrap(warningX).mutate();
            DrawableCompat.setTint(warningX, DropboxStepperAdapter.this.context.getResources().getColor(R.color.fab_color));

            new MaterialDialog.Builder(getContext())
                    .title(R.string.folder_required_title)
                    .content(R.string.folder_required_message)
                    .positiveText(R.string.ok)
                    .icon(warningX)
                    .limitIconToDefaultSize()
                    .show();
        }

        @Override
        public boolean handleBack() {
            // Delegates back handling to the folder view; the returned flag says whether back was
            // consumed here.
            return folderView.handleSubclassBack();
        }

        @Override
        public void onSelected() {
            // Reloads the folder view every time this page is selected, which happens after the
            // sign-in page.
            folderView.refresh(true);
        }
    }
}
