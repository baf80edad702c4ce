package app.steps;

import android.content.Context;
import android.util.SparseArray;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.StepAdapter;

/**
 * Builds each step of a stepper once, on first use, and passes back presses to the step shown.
 */
public abstract class AbstractStepAdapter implements StepAdapter {

    protected final Context context;
    private final StepperLayout stepperLayout;
    private final SparseArray<AbstractStep> steps = new SparseArray<>();

    public AbstractStepAdapter(StepperLayout stepperLayout) {
        this.stepperLayout = stepperLayout;
        this.context = stepperLayout.getContext();
    }

    protected abstract AbstractStep createStep(int position);

    @Override
    public AbstractStep findStep(int position) {
        AbstractStep step = steps.get(position);
        if (step == null) {
            step = createStep(position);
            steps.put(position, step);
        }
        return step;
    }

    /** True when the step shown used the back press. */
    public boolean handleBackPress() {
        return getCount() > 0 && findStep(stepperLayout.getCurrentStepPosition()).handleBack();
    }
}
