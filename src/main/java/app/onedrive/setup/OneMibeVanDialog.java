/*
 * Hosts the OneDrive setup wizard in a full-screen dialog and reacts to the stepper's outcome.
 * onCreate builds the adapter with the engine's OneDrive helper and passes this dialog's dismiss
 * as the listener, so a failed authorization check closes the dialog. Completing the wizard marks
 * the helper linked, records a "Stream Toggle" analytics event with the current source count, and
 * closes. Returning, or pressing back on the first step, unlinks the helper instead.
 */
package app.onedrive.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.steps.EmptyStepAdapter;

import com.stepstone.stepper.StepperLayout;

import com.bo.fotoo.R;

import app.photo2.PhotoEngine;

import ui.dialog.FullScreenDialog;

import com.stepstone.stepper.VerificationError;

import analytics.Analytics;
import analytics.AnalyticsEvent;

public class OneMibeVanDialog extends FullScreenDialog implements StepperLayout.StepperListener {

    private StepperLayout stepperLayout;
    private OneDriveStepsAdapter stepsAdapter;

    public OneMibeVanDialog(Context context, boolean dark) {
        super(context, dark);
    }

    @Override
    public void dismiss() {
        // Detaches the OneDrive steps by installing an empty adapter before the dialog itself
        // closes.
        stepperLayout.setAdapter(new EmptyStepAdapter(stepperLayout));

        super.dismiss();
    }

    @Override
    public void onCompleted(View completeButton) {
        PhotoEngine.getInstance().getOneDriveHelper().markLinked();

        AnalyticsEvent event = new AnalyticsEvent("Stream Toggle");
        event.put("Enable", "OneDrive");
        event.put("Count", PhotoEngine.getInstance().countSources());
        Analytics.track(event);

        this.dismiss();
    }

    @Override
    public void onError(VerificationError verificationError) {
    }

    @Override
    public void onStepSelected(int newStepPosition) {
    }

    @Override
    public void onBackPressed() {
        // If the adapter reports the press as handled, the dialog neither changes step nor closes.
        if (stepsAdapter.handleBackPress()) {
            return;
        }

        if (stepperLayout.getCurrentStepPosition() > 0) {
            stepperLayout.onBackClicked();
        } else {
            // Back on the first step abandons setup, so the link is undone before the dialog
            // closes.
            PhotoEngine.getInstance().getOneDriveHelper().unlink();
            super.onBackPressed();
        }
    }

    @Override
    public void onReturn() {
        PhotoEngine.getInstance().getOneDriveHelper().unlink();
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stepper);

        /* setup stepper layout */
        stepperLayout = findViewById(R.id.stepper_layout);
        stepsAdapter = new OneDriveStepsAdapter(stepperLayout,
            PhotoEngine.getInstance().getOneDriveHelper(),
            this::dismiss);

        stepperLayout.setAdapter(stepsAdapter);
        stepperLayout.setListener(this);
    }
}
