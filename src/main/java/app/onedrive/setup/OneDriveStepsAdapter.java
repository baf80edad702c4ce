/*
 * Supplies a two-page OneDrive setup wizard to a StepperLayout. The first page waits one second
 * and asks the helper to reset its client. On the main thread it records whether that reported
 * authorization. Next advances only once that result is true, and a false result calls the dismiss
 * listener instead. The second page hosts a folder picker built on the same helper and fails
 * verification until the stored OneDrive folder list has a non-empty first entry, showing a dialog
 * in that case. Both inner step classes reach the adapter's helper and listener through their
 * enclosing instance.
 */
package app.onedrive.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bo.fotoo.ui.folder.OneDriveFolderSelectView;
import com.stepstone.stepper.StepperLayout;

import com.bo.fotoo.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.VerificationError;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import app.onedrive.OneDriveHelper;

import app.settings.Settings2;

import app.subscriber.LoggingSubscriber;

import app.steps.AbstractStep;
import app.steps.AbstractStepAdapter;

import java.util.Objects;
import java.util.concurrent.TimeUnit;


public class OneDriveStepsAdapter extends AbstractStepAdapter {
    /**
     * Shared by the intro page's authorization check and the folder picker view on the second
     * page.
     */
    private final OneDriveHelper helper;

    /**
     * Called when the authorization check yields false; it may be null, which is checked before
     * use.
     */
    final DismissListener dismissListener;

    public OneDriveStepsAdapter(StepperLayout stepperLayout, OneDriveHelper helper, DismissListener dismissListener) {
        super(stepperLayout);
        this.helper = helper;
        this.dismissListener = dismissListener;
    }

    @Override
    public int getCount() {
        // Must stay in step with createStep, which builds only positions 0 and 1 and throws for
        // any other.
        return 2;
    }

    @Override
    protected AbstractStep createStep(int position) {
        switch (position) {
            case 0:
                return new IntroStep(context);
            case 1:
                return new FolderStep(context);
            default:
                throw new UnsupportedOperationException("position " + position + " not supported");
        }
    }

    /**
     * Intro page whose Next button is gated on the authorized flag, which AuthCheckCallback writes
     * from outside this class.
     */
    final class IntroStep extends AbstractStep implements BlockingStep {
        /**
         * Starts false, so Next presses are ignored until a check reports true.
         */
        boolean authorized;
        final TextView statusView;

        public IntroStep(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.step_app_signin, this);
            ((TextView) findViewById(R.id.step_title)).setText(R.string.intro_step_title);
            ((ImageView) findViewById(R.id.app_icon)).setImageResource(R.drawable.intro_step_icon);
            statusView = findViewById(R.id.step_message);
            statusView.setText(R.string.intro_step_message);
        }

        /**
         * The timer's tick value is ignored; only its firing matters, and at that point the
         * helper's client is reset and its Boolean result is passed on.
         */
        private Observable<Boolean> fetchAuthState(Long $) {
            return helper.resetClient();
        }

        private Subscription checkAuthorization() {
            // Delays one second, then resets the client, and moves results to the main thread
            // because the callback updates statusView.
            return Observable.timer(1L, TimeUnit.SECONDS)
                .flatMap(this::fetchAuthState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AuthCheckCallback(this, "OneDriveStepsAdapter"));
        }

        @Override
        public VerificationError verifyStep() {
            // Null means no verification error, so this page never blocks through verification;
            // the gating happens in onNextClicked instead.
            return null;
        }

        @Override
        public void onError(VerificationError verificationError) {

        }

        @Override
        public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
            callback.complete();
        }

        @Override
        public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
            // Without authorization the callback is never invoked, so the stepper stays on this
            // page.
            if (authorized) {
                callback.goToNextStep();
            }
        }

        @Override
        public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
            callback.goToPrevStep();
        }

        @Override
        public void onSelected() {
            // Runs the authorization check through the base step's addSubscription whenever this
            // page is selected.
            addSubscription(this::checkAuthorization);
        }
    }

    final class AuthCheckCallback extends LoggingSubscriber<Boolean> {
        final IntroStep introStep;

        AuthCheckCallback(IntroStep introStep, String message) {
            super(message);
            this.introStep = introStep;
        }

        @Override
        public void onNext(Boolean authorized) {
            // Stored before branching so onNextClicked sees the latest result, including a later
            // false.
            introStep.authorized = authorized;

            if (authorized) {
                introStep.statusView.setText(R.string.authorized_message);
                // Three newlines separate the confirmation message from the highlighted hint
                // appended below it.
                introStep.statusView.append("\n\n\n");
                SpannableString spannableString = new SpannableString(
                    introStep.getContext().getString(R.string.authorized_hint));
                int color = introStep.getResources().getColor(R.color.highlight);

                // The span runs from 0 to the hint's length, so the whole hint, and only the hint,
                // is drawn in the highlight color.
                spannableString.setSpan(new ForegroundColorSpan(color), 0,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                introStep.statusView.append(spannableString);
            } else {
                /* dismiss dialog */
                if (dismissListener != null) {
                    // A false result ends the setup through the listener instead of leaving the
                    // page waiting.
                    dismissListener.onDismiss();
                }
            }
        }
    }

    private final class FolderStep extends AbstractStep {
        private final OneDriveFolderSelectView folderView;

        public FolderStep(Context context) {
            super(context);
            folderView = new OneDriveFolderSelectView(context, helper);
            folderView.setTitleBackground(android.R.color.white);
            folderView.setTitleTextColor(context.getResources().getColor(R.color.grey_900));
            folderView.setBackTintColor(context.getResources().getColor(R.color.icon_dark));
            addView(folderView);
        }

        @Override
        public VerificationError verifyStep() {
            String[] navPaths = Settings2.getOnedriveDirsNow();
            // Fails for a null list, an empty array, or an empty first path; for example {""}
            // fails while {"/Pictures"} passes, and later entries are not checked.
            if (navPaths == null || navPaths.length == 0 || TextUtils.isEmpty(navPaths[0])) {
                return new VerificationError("skipped");
            } else {
                return null;
            }
        }

        @Override
        public void onError(VerificationError verificationError) {
            Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.ic_close_black_24dp));
            // Wrapping and mutating gives this drawable its own state, so the tint does not change
            // other uses of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable,
                context.getResources().getColor(R.color.fab_color));

            new MaterialDialog.Builder(getContext())
                .title(R.string.folder_required_title)
                .content(R.string.folder_required_message)
                .positiveText(R.string.ok)
                .icon(drawable)
                .show();
        }

        @Override
        public boolean handleBack() {
            // Back presses go to the picker first, and its boolean result is returned unchanged.
            return folderView.handleSubclassBack();
        }

        @Override
        public void onSelected() {
            // Reloads the picker's contents whenever this page becomes the selected step.
            folderView.refresh(true);
        }
    }

    /**
     * Implemented by the owner that closes the wizard when the authorization check returns false.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
