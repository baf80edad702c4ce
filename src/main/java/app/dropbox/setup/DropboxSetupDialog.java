/*
 * Hosts the Dropbox setup flow in a full-screen dialog. onCreate builds a StepperLayout fed by
 * DropboxStepperAdapter over the shared DropboxHelper from PhotoEngine, and the dialog acts as
 * both the stepper listener and a Dropbox link listener. show registers that link listener and
 * dismiss removes it, so a link result that arrives while the dialog is open closes it. Completing
 * the stepper links only if a key is already stored, while leaving from the first step or
 * returning unlinks Dropbox.
 */
package app.dropbox.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bo.fotoo.R;
import app.alarm.ToastUtils;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.photo2.PhotoEngine;
import app.steps.EmptyStepAdapter;
import com.bo.fotoo.engine.fetchers.dropbox.DropboxHelper;
import com.stepstone.stepper.StepperLayout;
import ui.dialog.FullScreenDialog;
import com.stepstone.stepper.VerificationError;

public class DropboxSetupDialog extends FullScreenDialog
        implements StepperLayout.StepperListener,
        DropboxHelper.LinkListener {

    private StepperLayout stepper;
    private DropboxStepperAdapter adapter;

    public DropboxSetupDialog(Context context, boolean fullscreen) {
        super(context, fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_stepper);

        stepper = findViewById(R.id.stepper_layout);
        adapter = new DropboxStepperAdapter(stepper, PhotoEngine.getInstance().getDropboxHelper());
        stepper.setAdapter(adapter);
        stepper.setListener(this);
    }

    @Override
    public void show() {
        PhotoEngine.getInstance().getDropboxHelper().addListener(this);
        super.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the adapter first, so the current step can consume it; only when it is not
        // consumed does the dialog step back or, on step 0, unlink and close.
        if (adapter.handleBackPress()) {
            // the adapter consumed the back press
        } else if (stepper.getCurrentStepPosition() > 0) {
            stepper.onBackClicked();
        } else {
            // on first page, pressing back
            // is equivalent to unlinking
            PhotoEngine.getInstance().getDropboxHelper().unlink();
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Swaps the Dropbox steps out of the stepper and unregisters the link listener added in
        // show before closing.
        stepper.setAdapter(new EmptyStepAdapter(stepper));
        PhotoEngine.getInstance().getDropboxHelper().removeListener(this);
        super.dismiss();
    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    @Override
    public void onCompleted(View completeButton) {
        // Without a stored key no link is made and only a toast is shown; the dialog closes either
        // way.
        if (PhotoEngine.getInstance().getDropboxHelper().isKeyStored()) {
            PhotoEngine.getInstance().getDropboxHelper().link(getContext());

            // report source count
            AnalyticsEvent event = new AnalyticsEvent("Stream Toggle");
            event.put("Enable", "Dropbox");
            event.put("Count", PhotoEngine.getInstance().countSources());
            Analytics.track(event);
        } else {
            ToastUtils.showResource(getContext(), R.string.dropbox_link_required);
        }

        dismiss();
    }

    @Override
    public void onReturn() {
        PhotoEngine.getInstance().getDropboxHelper().unlink();
        dismiss();
    }

    @Override
    public void onError(VerificationError errorMessage) {

    }

    @Override
    public void onLinkResult() {
        dismiss();
    }
}
