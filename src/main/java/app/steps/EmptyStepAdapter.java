package app.steps;

import com.stepstone.stepper.StepperLayout;

/** No steps: set on a stepper to let go of the steps it showed. */
public class EmptyStepAdapter extends AbstractStepAdapter {

    public EmptyStepAdapter(StepperLayout stepperLayout) {
        super(stepperLayout);
    }

    @Override
    protected AbstractStep createStep(int position) {
        throw new UnsupportedOperationException("no steps");
    }

    @Override
    public int getCount() {
        return 0;
    }
}
