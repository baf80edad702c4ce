package app.lan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.stepstone.stepper.StepperLayout;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvent;
import app.crash.IdRes;
import app.crash.ResourceIdsMain;
import app.message.StepMessage;
import app.photo2.PhotoEngine;
import app.settings.Settings2;
import app.step.EmptyStepAdapter;
import ui.dialog.FullScreenDialog;

/**
 * Full-screen dialog for LAN setup. It stores the "lan" preference according to how the dialog is
 * left.
 */
public class LanSetupDialog extends FullScreenDialog implements StepperLayout.j_2 {

    private StepperLayout stepper;
    private LanStepAdapter stepAdapter;

    public LanSetupDialog(Context c, boolean fromOnboarding) {
        super(c, fromOnboarding);
    }

    /**
     * Detaches the LAN adapter and its folder view from the stepper before closing. stepper is set
     * in onCreate, so this must not run before it.
     */
    @Override
    public void dismiss() {
        stepper.setAdapter(new EmptyStepAdapter(stepper));
        super.dismiss();
    }

    /**
     * Stores "lan" as false, then closes.
     */
    @Override
    public void i() {
        Settings2.getPrefs().edit()
                .putBoolean("lan", false)
                .apply();
        dismiss();
    }

    /**
     * Stores "lan" as true and closes before logging the enable event with the current source
     * count.
     */
    @Override
    public void j(View completeButton) {
        Settings2.getPrefs().edit()
                .putBoolean("lan", true)
                .apply();
        dismiss();

        AnalyticsEvent e = new AnalyticsEvent("Stream Toggle");
        e.c("Enable", "Lan");
        e.b("Count", PhotoEngine.getInstance().countSources());
        Analytics.b(e);
    }

    @Override
    public void b(StepMessage error) {

    }

    @Override
    public void d(int position) {

    }

    /**
     * Nothing happens here when stepAdapter.s() returns true.
     */
    @Override
    public void onBackPressed() {
        if (!stepAdapter.s()) {
            // Past the first step, the stepper handles the press. On the first step, "lan" is
            // cleared and the dialog closes.
            if (stepper.getCurrentStepPosition() > 0) {
                stepper.x();
            } else {
                Settings2.getPrefs().edit()
                        .putBoolean("lan", false)
                        .apply();
                super.onBackPressed();
            }
        }
    }

    /**
     * Adapter is set before the listener. Both need stepper, found in the content view set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsMain.I);

        stepper = findViewById(IdRes.r3);
        stepAdapter = new LanStepAdapter(stepper, PhotoEngine.getInstance().getLanFetcher());
        stepper.setAdapter(stepAdapter);
        stepper.setListener(this);
    }
}
