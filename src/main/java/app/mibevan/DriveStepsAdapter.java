/*
 * Supplies a two-step Google Drive wizard to a StepperLayout: a sign-in step, then a folder
 * picker. The intro step subscribes to the feature gate's account-name stream through
 * AccountNameLoader, which swaps the sign-in view for an account label once a name arrives. Next
 * only advances while the Drive helper reports an account. The picker wraps a Drive folder
 * browser, only verifies once the first stored Drive directory is non-empty, and passes back
 * presses to the browser. Both steps use the adapter's one Drive helper.
 */
package app.mibevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveHelper;
import com.bo.fotoo.ui.folder.GoogleDriveFolderSelectView;
import com.stepstone.stepper.StepperLayout;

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

import java.util.Objects;

public class DriveStepsAdapter extends AbstractStepAdapter {
    private final Activity activity;
    private final GoogleDriveHelper driveAccount;

    public DriveStepsAdapter(Activity context, StepperLayout stepperLayout, GoogleDriveHelper googleDriveAccount) {
        super(stepperLayout);
        this.activity = context;
        this.driveAccount = googleDriveAccount;
    }

    @Override
    public int getCount() {
        // Must match createStep, which builds only positions 0 and 1 and throws
        // UnsupportedOperationException for any other index.
        return 2;
    }

    @Override
    protected AbstractStep createStep(int position) {
        AbstractStep step;
        switch (position) {
            case 0:
                // The intro step is built from the inherited context, while the folder picker
                // below is given the Activity itself.
                step = new DriveIntroStep(context);
                break;
            case 1:
                step = new FolderPickerStep(activity);
                break;
            default:
                throw new UnsupportedOperationException("position " + position + " not supported");
        }
        return step;
    }

    /**
     * Sign-in step; as a BlockingStep the stepper passes it navigation callbacks, and moving on
     * waits until one of them is invoked.
     */
    final class DriveIntroStep extends AbstractStep implements BlockingStep {
        final TextView accountInfo;

        public DriveIntroStep(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.step_intro, this);

            ((TextView) findViewById(R.id.step_title)).setText(R.string.google_drive_step_title);
            ((TextView) findViewById(R.id.step_description)).setText(R.string.google_drive_step_description);
            ((ImageView) findViewById(R.id.step_image)).setImageResource(R.drawable.google_drive_icon);
            final View signinView = findViewById(R.id.sign_in_button);
            signinView.setOnClickListener(DriveIntroStep.this::onSignInClick);
            accountInfo = findViewById(R.id.account_info);

            // Hands the base step a lambda that builds the account-name subscription against the
            // sign-in view, so the loader can hide that view once a name is known.
            addSubscription(() -> loadAccountName(signinView));
        }

        private Subscription loadAccountName(View signinView) {
            return FeatureGate.getInstance().observeAccountName()
                    .subscribe(new AccountNameLoader(DriveIntroStep.this, "GoogleDriveStepsAdapter", signinView));
        }

        /**
         * Starts the Drive relink flow only when no account is held; a click while signed in does
         * nothing.
         */
        private void onSignInClick(View v) {
            if (!driveAccount.hasAccount()) {
                driveAccount.relinkAccount();
            }
        }

        @Override
        public VerificationError verifyStep() {
            return null;
        }

        @Override
        public void onSelected() {
        }

        @Override
        public void onError(VerificationError error) {
        }

        @Override
        public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
            callback.complete();
        }

        @Override
        public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
            // Without an account the callback is never called, so the stepper stays on this step
            // and Next appears to do nothing.
            if (driveAccount.hasAccount()) {
                callback.goToNextStep();
            }
        }

        @Override
        public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
            callback.goToPrevStep();
        }
    }

    /**
     * Reacts to each emitted account name by choosing between the sign-in view and the account
     * label, so a later empty name brings the sign-in view back.
     */
    class AccountNameLoader extends LoggingSubscriber<String> {
        final DriveIntroStep step;
        final View view;

        AccountNameLoader(DriveIntroStep step, String tag, View view) {
            super(tag);

            this.step = step;
            this.view = view;
        }

        @Override
        public void onNext(String accountName) {
            // TextUtils.isEmpty treats both null and "" as no account.
            if (!TextUtils.isEmpty(accountName)) {
                // account found: show it instead of the sign-in view
                view.setVisibility(View.INVISIBLE);
                step.accountInfo.setVisibility(View.VISIBLE);
                step.accountInfo.setText(step.getContext().getString(R.string.signed_in_as, accountName));
                // Three line breaks put two blank lines between the signed-in line and the
                // coloured hint appended below it.
                step.accountInfo.append("\n\n\n");

                SpannableString dropbox = new SpannableString(step.getContext().getString(R.string.next_step_hint));
                int usedColor = step.getResources().getColor(R.color.accent);
                ForegroundColorSpan fcs = new ForegroundColorSpan(usedColor);
                // The accent colour spans the whole hint, from 0 to its length, and
                // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either edge.
                dropbox.setSpan(fcs, 0, dropbox.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                step.accountInfo.append(dropbox);
            } else {
                // no account: show the sign-in view
                view.setVisibility(View.VISIBLE);
                step.accountInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Folder-selection step; the stepper consults verifyStep before moving on and calls onError
     * when that returns an error.
     */
    private final class FolderPickerStep extends AbstractStep {
        private final GoogleDriveFolderSelectView folderView;

        public FolderPickerStep(Activity activity) {
            super(activity);

            // The browser gets the adapter's Drive helper, so it lists folders of the account
            // handled by the intro step.
            folderView = new GoogleDriveFolderSelectView(activity, driveAccount);
            folderView.setTitleBackground(android.R.color.white);
            folderView.setTitleTextColor(activity.getResources().getColor(R.color.grey_900));
            folderView.setBackTintColor(activity.getResources().getColor(R.color.icon_dark));

            addView(folderView);
        }

        @Override
        public VerificationError verifyStep() {
            String[] selections = Settings2.getGdriveDirsNow();
            // Reads saved settings rather than the view: it fails when the array is null or empty
            // or its first entry is null or "", so {""} fails and {"abc"} passes; only index 0 is
            // checked.
            if (selections == null || selections.length == 0 || TextUtils.isEmpty(selections[0])) {
                return new VerificationError("skipped");
            }

            return null;
        }

        @Override
        public void onError(VerificationError error) {
            Drawable dwfav = ContextCompat.getDrawable(DriveStepsAdapter.this.context, R.drawable.ic_close_black_24dp);
            // Throws NullPointerException if the close icon cannot be loaded, before any tinting
            // is attempted.
            Objects.requireNonNull(dwfav);
            // mutate() gives the wrapped drawable its own state, so the tint does not change other
            // drawables loaded from the same icon resource.
            dwfav = DrawableCompat.wrap(dwfav).mutate();
            DrawableCompat.setTint(dwfav, DriveStepsAdapter.this.context.getResources().getColor(R.color.fab_color));
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                    .title(R.string.folder_required_title)
                    .content(R.string.folder_required_message)
                    .positiveText(R.string.ok)
                    .icon(dwfav);

            builder.show();
        }

        @Override
        public boolean handleBack() {
            // Back presses go to the folder browser first, and its result tells the caller whether
            // the press was consumed.
            return folderView.handleSubclassBack();
        }

        @Override
        public void onSelected() {
            // Showing the step reloads the folder view, so returning to it starts a fresh listing.
            folderView.refresh(true);
        }
    }
}
