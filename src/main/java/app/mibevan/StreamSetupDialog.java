/*
 * Full-screen dialog hosting the Drive wizard: onCreate attaches a DriveStepsAdapter to the
 * stepper and listens to it, while show and dismiss add and remove the dialog as a refresh
 * listener on the shared Drive helper. Completing with an account relinks it and tracks a
 * stream-toggle analytics event. Leaving from the first step or through onReturn unlinks the
 * helper. A refresh request from the helper just closes the dialog.
 */
package app.mibevan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bo.fotoo.engine.fetchers.google.googledrive.GoogleDriveHelper;
import com.stepstone.stepper.StepperLayout;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import accounts.GoogleAccountHelper;
import com.bo.fotoo.R;
import com.stepstone.stepper.VerificationError;
import app.alarm.ToastUtils;
import app.photo2.PhotoEngine;
import app.steps.EmptyStepAdapter;
import ui.dialog.FullScreenDialog;

/**
 * -----------------------------------
 * Drive Stream setup dialog
 * -----------------------------------
 */
public class StreamSetupDialog extends FullScreenDialog implements StepperLayout.StepperListener, GoogleAccountHelper.RefreshListener {
    private final Activity activity;
    private DriveStepsAdapter adapter;
    private StepperLayout stepperLayout;

    public StreamSetupDialog(Activity context, boolean fullscreen) {
        super(context, fullscreen);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stepper);

        stepperLayout = findViewById(R.id.stepper_layout);
        // The adapter and the dialog fetch the Drive helper from PhotoEngine, so the account
        // signed in through the wizard is the one onCompleted checks.
        adapter = new DriveStepsAdapter(activity, stepperLayout, PhotoEngine.getInstance().getGoogleDriveHelper());
        stepperLayout.setAdapter(adapter);
        stepperLayout.setListener(this);
    }

    @Override
    public void show() {
        GoogleDriveHelper f = PhotoEngine.getInstance().getGoogleDriveHelper();
        // Registered before showing, so refresh requests arriving while the dialog is open dismiss
        // it; dismiss removes the listener again.
        f.addListener(this);

        super.show();
    }

    @Override
    public void dismiss() {
        // Replaces the Drive adapter with an empty one before closing, so the stepper no longer
        // holds the steps built for this dialog.
        stepperLayout.setAdapter(new EmptyStepAdapter(stepperLayout));
        GoogleDriveHelper f = PhotoEngine.getInstance().getGoogleDriveHelper();
        f.removeListener(this);

        super.dismiss();
    }

    @Override
    public void onReturn() {
        GoogleDriveHelper f = PhotoEngine.getInstance().getGoogleDriveHelper();

        // Returning from the stepper cancels setup: the helper is unlinked before the dialog
        // closes.
        f.unlink();
        dismiss();
    }

    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public void onRefreshRequested() {
        dismiss();
    }

    @Override
    public void onStepSelected(int index) {
    }

    @Override
    public void onCompleted(View view) {
        GoogleDriveHelper f = PhotoEngine.getInstance().getGoogleDriveHelper();

        // Without an account the dialog still closes, showing a toast instead of relinking and
        // tracking.
        if (f.hasAccount()) {
            f.relinkAccount();
            AnalyticsEvent event = new AnalyticsEvent("Stream Toggle");
            event.put("Enable", "Google Drive");
            event.put("Count", PhotoEngine.getInstance().countSources());
            Analytics.track(event);
        } else {
            ToastUtils.showResource(getContext(), R.string.toast_no_account);
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // When the adapter reports the press as handled, the dialog neither changes step nor
        // closes.
        if (adapter.handleBackPress()) return;

        // On the folder step (position 1) back returns to the intro step; on the intro step
        // (position 0) it unlinks the helper and closes, as onReturn does.
        if (stepperLayout.getCurrentStepPosition() > 0) {
            stepperLayout.onBackClicked();
        } else {
            GoogleDriveHelper f = PhotoEngine.getInstance().getGoogleDriveHelper();
            f.unlink();
            super.onBackPressed();
        }
    }
}
