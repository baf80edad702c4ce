package com.stepstone.stepper;

/** Stand-in for material-stepper (not on Maven Central): one page of a StepperLayout. */
public interface Step {
    /** Null when the step may be left forwards, else the reason it may not. */
    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);
}
