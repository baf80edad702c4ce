package com.stepstone.stepper.adapter;

import com.stepstone.stepper.Step;

/** Stand-in for material-stepper (not on Maven Central): the steps a StepperLayout shows. */
public interface StepAdapter {
    /** The step at position; a Step the layout shows must be a View. */
    Step findStep(int position);

    int getCount();
}
