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

import app.crash.ColorRes;
import app.crash.DrawableRes;
import app.crash.IdRes;
import app.crash.ResourceIdsMain;
import app.crash.ResourceIdsString;

import app.onedrive.OneDriveHelper;

import app.settings.Settings2;

import app.subscriber.LoggingSubscriber;

import steps.AbstractStep;
import steps.BaseStepAdapter;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import validation.StepMessage;

/**
 * Two steps in fixed order: the intro step waits for authorization, and the folder step requires a
 * saved folder.
 */
public class OneDriveStepsAdapter extends BaseStepAdapter {
    private final OneDriveHelper helper;

    final DismissListener dismissListener;

    public OneDriveStepsAdapter(StepperLayout stepperLayout, OneDriveHelper helper, DismissListener dismissListener) {
        super(stepperLayout);
        this.helper = helper;
        this.dismissListener = dismissListener;
    }

    @Override
    public int getCount() {
        // This must match the cases in createStep, which throws for any other position.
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

    final class IntroStep extends AbstractStep implements com.stepstone.stepper.a_2 {
        /**
         * This is written only by AuthCheckCallback and starts false, so the callback passed to e
         * is not invoked until a check reports true.
         */
        boolean authorized;
        final TextView statusView;

        public IntroStep(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(ResourceIdsMain.step_intro, this);
            ((TextView) findViewById(IdRes.title)).setText(ResourceIdsString.intro_step_title);
            ((ImageView) findViewById(IdRes.icon)).setImageResource(DrawableRes.intro_step_icon);
            statusView = findViewById(IdRes.message);
            statusView.setText(ResourceIdsString.intro_step_message);
        }

        /**
         * The Long argument is unused; only the helper's reset result matters.
         */
        private sh.e_2 fetchAuthState(Long $) {
            return helper.resetClient();
        }

        private sh.l_2 checkAuthorization() {
            // The result of resetting the helper is handed to AuthCheckCallback, which stores it
            // on this step.
            return sh.e_2.y0(1L, TimeUnit.SECONDS)
                .I(this::fetchAuthState)
                .V(uh.a_2.b())
                .k0(new AuthCheckCallback(this, "OneDriveStepsAdapter"));
        }

        @Override
        public StepMessage verifyStep() {
            // This step never fails verification; moving on is gated by authorized instead.
            return null;
        }

        @Override
        public void onError(StepMessage verificationError) {

        }

        @Override
        public void d(StepperLayout.g_2 callback) {
            callback.a();
        }

        @Override
        public void e(StepperLayout.i_2 callback) {
            if (authorized) {
                callback.a();
            }
        }

        @Override
        public void f(StepperLayout.e_2 callback) {
            callback.a();
        }

        @Override
        public void onSelected() {
            // Authorization is rechecked every time this step is selected.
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
            // Assigning to the boolean field unboxes, so a null result would throw here.
            introStep.authorized = authorized;

            if (authorized) {
                introStep.statusView.setText(ResourceIdsString.authorized_message);
                // The blank lines separate the authorized message from the highlighted hint below
                // it.
                introStep.statusView.append("\n\n\n");
                SpannableString spannableString = new SpannableString(
                    introStep.getContext().getString(ResourceIdsString.authorized_hint));
                int color = introStep.getResources().getColor(ColorRes.highlight);

                // The span runs from 0 to the hint's length, so the whole hint is coloured.
                spannableString.setSpan(new ForegroundColorSpan(color), 0,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                introStep.statusView.append(spannableString);
            } else {
                /* dismiss dialog */
                if (dismissListener != null) {
                    // A false result closes the setup. With a null listener the step just stays
                    // unauthorized.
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
            folderView.setTitleTextColor(context.getResources().getColor(ColorRes.title_text));
            folderView.setBackTintColor(context.getResources().getColor(ColorRes.back_tint));
            addView(folderView);
        }

        @Override
        public StepMessage verifyStep() {
            String[] navPaths = Settings2.getOnedriveDirsNow();
            // Only the first saved entry is checked. A null array, an empty array or an empty
            // first path all count as no folder chosen.
            if (navPaths == null || navPaths.length == 0 || TextUtils.isEmpty(navPaths[0])) {
                return new StepMessage("skipped");
            } else {
                return null;
            }
        }

        @Override
        public void onError(StepMessage verificationError) {
            Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(context, DrawableRes.error_icon));
            // mutate keeps the tint from spreading to other users of the same drawable.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable,
                context.getResources().getColor(ColorRes.dialog_icon_tint));

            new a1.f_2.d_2(getContext())
                .C(ResourceIdsString.folder_required_title)
                .e(ResourceIdsString.folder_required_message)
                .y(ResourceIdsString.folder_required_button)
                .m(drawable)
                .B();
        }

        @Override
        public boolean hasSelection() {
            return folderView.hasSelection();
        }

        @Override
        public void onSelected() {
            // The folder list is refreshed on every selection of this step.
            folderView.refresh(true);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
