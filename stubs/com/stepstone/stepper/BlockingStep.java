package com.stepstone.stepper;

/** Stand-in for material-stepper (not on Maven Central): a step that decides when the stepper moves on. */
public interface BlockingStep extends Step {
    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
