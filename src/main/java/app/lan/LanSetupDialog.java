/*
 * A full-screen dialog that hosts a stepper for choosing LAN (SMB) folders and records the outcome
 * in the "lan" preference. onCreate builds the stepper and registers the dialog as its listener,
 * so completion and return are reported here. Completing stores true and sends an analytics event,
 * while returning or backing out of the first step stores false. Back presses go first to the step
 * adapter, then to the previous step, and only then close the dialog.
 */
package app.lan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.stepstone.stepper.StepperLayout;

import com.bo.fotoo.R;
import com.stepstone.stepper.VerificationError;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.photo2.PhotoEngine;
import app.settings.Settings2;
import app.steps.EmptyStepAdapter;
import ui.dialog.FullScreenDialog;

public class LanSetupDialog extends FullScreenDialog implements StepperLayout.StepperListener {

    private StepperLayout stepper;
    private LanStepAdapter stepAdapter;

    public LanSetupDialog(Context c, boolean fromOnboarding) {
        super(c, fromOnboarding);
    }

    /**
     * Swaps in an empty adapter before closing so the LAN steps are detached from the stepper. It
     * relies on onCreate having set stepper.
     */
    @Override
    public void dismiss() {
        stepper.setAdapter(new EmptyStepAdapter(stepper));
        super.dismiss();
    }

    @Override
    public void onReturn() {
        Settings2.getPrefs().edit()
                .putBoolean("lan", false)
                .apply();
        dismiss();
    }

    /**
     * The flag is stored before closing, and the source count for the event is read after it is
     * stored.
     */
    @Override
    public void onCompleted(View completeButton) {
        Settings2.getPrefs().edit()
                .putBoolean("lan", true)
                .apply();
        dismiss();

        AnalyticsEvent e = new AnalyticsEvent("Stream Toggle");
        e.put("Enable", "Lan");
        e.put("Count", PhotoEngine.getInstance().countSources());
        Analytics.track(e);
    }

    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public void onStepSelected(int position) {

    }

    /**
     * Nothing happens here when stepAdapter.handleBackPress() returns true.
     */
    @Override
    public void onBackPressed() {
        if (!stepAdapter.handleBackPress()) {
            if (stepper.getCurrentStepPosition() > 0) {
                stepper.onBackClicked();
            } else {
                Settings2.getPrefs().edit()
                        .putBoolean("lan", false)
                        .apply();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stepper);

        stepper = findViewById(R.id.stepper_layout);
        stepAdapter = new LanStepAdapter(stepper, PhotoEngine.getInstance().getLanHelper());
        stepper.setAdapter(stepAdapter);
        stepper.setListener(this);
    }
}
