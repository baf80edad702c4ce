package app.steps;

import android.content.Context;
import android.widget.FrameLayout;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import rx.Subscription;
import rx.functions.Func0;
import rx.subscriptions.CompositeSubscription;

/**
 * A page of a setup stepper. Subscriptions added here end when the step is released, which
 * happens when it leaves the stepper.
 */
public abstract class AbstractStep extends FrameLayout implements Step {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public AbstractStep(Context context) {
        super(context);
    }

    protected void addSubscription(Func0<Subscription> subscribe) {
        subscriptions.add(subscribe.call());
    }

    public void release() {
        subscriptions.clear();
    }

    /** True when the step used the back press itself. */
    public boolean handleBack() {
        return false;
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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
