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

import app.crash.ColorRes;
import app.crash.DrawableRes;
import app.crash.IdRes;
import app.crash.ResourceIdsMain;
import app.crash.ResourceIdsString;
import app.reactive.Disposable;
import app.settings.FeatureGate;
import app.settings.Settings2;
import app.stepper.adapter.AbstractStep;
import app.stepper.adapter.AbstractStepAdapter;
import app.stepper.model.StepMessage;
import app.subscriber.LoggingSubscriber;

import java.util.Objects;

/**
 * The adapter has two steps: the intro with sign-in at position 0 and the folder picker at
 * position 1.
 */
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
        // This must match the cases in createViewForStep, which throws for any other position.
        return 2;
    }

    @Override
    protected AbstractStep createViewForStep(int position) {
        AbstractStep step;
        switch (position) {
            case 0:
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

    final class DriveIntroStep extends AbstractStep implements com.stepstone.stepper.a_2 {
        final TextView accountInfo;

        public DriveIntroStep(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(ResourceIdsMain.step_intro, this);

            ((TextView) findViewById(IdRes.step_title)).setText(ResourceIdsString.google_drive_step_title);
            ((TextView) findViewById(IdRes.step_description)).setText(ResourceIdsString.google_drive_step_description);
            ((ImageView) findViewById(IdRes.step_image)).setImageResource(DrawableRes.google_drive_icon);
            final View signinView = findViewById(IdRes.sign_in_button);
            signinView.setOnClickListener(DriveIntroStep.this::onSignInClick);
            accountInfo = findViewById(IdRes.account_info);

            // The account-name subscription switches this step between the sign-in view and the
            // account info.
            addSubscription(() -> loadAccountName(signinView));
        }

        private Disposable loadAccountName(View signinView) {
            return FeatureGate.getInstance().observeAccountName()
                    .subscribe(new AccountNameLoader(DriveIntroStep.this, "GoogleDriveStepsAdapter", signinView));
        }

        private void onSignInClick(View v) {
            // A click only relinks when no account is present. With an account it does nothing.
            if (!driveAccount.hasAccount()) {
                driveAccount.relinkAccount();
            }
        }

        @Override
        public StepMessage validate() {
            return null;
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onError(StepMessage error) {
        }

        @Override
        public void d(StepperLayout.g_2 callback) {
            // This always invokes the callback at once.
            callback.a();
        }

        @Override
        public void e(StepperLayout.i_2 callback) {
            // The callback runs only when the helper has an account. Otherwise this step never
            // invokes it.
            if (driveAccount.hasAccount()) {
                callback.a();
            }
        }

        @Override
        public void f(StepperLayout.e_2 callback) {
            callback.a();
        }
    }

    class AccountNameLoader extends LoggingSubscriber<String> {
        final DriveIntroStep step;
        final View view;

        AccountNameLoader(DriveIntroStep step, String tag, View view) {
            super(tag);

            this.step = step;
            this.view = view;
        }

        @Override
        public void onResult(String accountName) {
            // A null or empty name counts as signed out.
            if (!TextUtils.isEmpty(accountName)) {
                // account found: show it instead of the sign-in view
                view.setVisibility(View.INVISIBLE);
                step.accountInfo.setVisibility(View.VISIBLE);
                step.accountInfo.setText(step.getContext().getString(ResourceIdsString.signed_in_as, accountName));
                // The blank lines separate the hint from the signed-in line.
                step.accountInfo.append("\n\n\n");

                SpannableString dropbox = new SpannableString(step.getContext().getString(ResourceIdsString.next_step_hint));
                int usedColor = step.getResources().getColor(ColorRes.hint_text);
                ForegroundColorSpan fcs = new ForegroundColorSpan(usedColor);
                // Only the hint is colored, over its full length. EXCLUSIVE_EXCLUSIVE keeps text
                // appended later from taking the color.
                dropbox.setSpan(fcs, 0, dropbox.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                step.accountInfo.append(dropbox);
            } else {
                // no account: show the sign-in view
                view.setVisibility(View.VISIBLE);
                step.accountInfo.setVisibility(View.GONE);
            }
        }
    }

    private final class FolderPickerStep extends AbstractStep {
        private final GoogleDriveFolderSelectView folderView;

        public FolderPickerStep(Activity activity) {
            super(activity);

            folderView = new GoogleDriveFolderSelectView(activity, driveAccount);
            folderView.setTitleBackground(android.R.color.white);
            folderView.setTitleTextColor(activity.getResources().getColor(ColorRes.folder_title_text));
            folderView.setBackTintColor(activity.getResources().getColor(ColorRes.folder_back_tint));

            addView(folderView);
        }

        @Override
        public StepMessage validate() {
            String[] selections = Settings2.getGdriveDirsNow();
            // A null or empty array, or an empty first entry, means nothing is selected and
            // returns "skipped". Only the first entry is checked.
            if (selections == null || selections.length == 0 || TextUtils.isEmpty(selections[0])) {
                return new StepMessage("skipped");
            }

            return null;
        }

        @Override
        public void onError(StepMessage error) {
            Drawable dwfav = ContextCompat.getDrawable(DriveStepsAdapter.this.context, DrawableRes.dialog_icon);
            // This throws NullPointerException if the icon resource cannot be loaded.
            Objects.requireNonNull(dwfav);
            // mutate keeps the tint from reaching other users of the same drawable resource.
            dwfav = DrawableCompat.wrap(dwfav).mutate();
            DrawableCompat.setTint(dwfav, DriveStepsAdapter.this.context.getResources().getColor(ColorRes.dialog_icon_tint));
            a1.f_2.d_2 builder = new a1.f_2.d_2(getContext())
                    .C(ResourceIdsString.select_folder_title)
                    .e(ResourceIdsString.select_folder_message)
                    .y(ResourceIdsString.action_ok)
                    .m(dwfav);

            builder.B();
        }

        @Override
        public boolean isComplete() {
            return folderView.isSelectionComplete();
        }

        @Override
        public void onHide() {
            // Hiding the step resets the folder view, so returning to it starts a fresh selection.
            folderView.reset(true);
        }
    }
}
