/*
 * Step views stay as children of one frame and are shown one at a time, so a step keeps its state
 * when left. Every move goes through show, which sets current, swaps Next for Complete on the last
 * step, then calls onSelected and onStepSelected. A Next or Complete click first verifies the
 * current step and stops on an error.
 */
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.stepstone.stepper.adapter.StepAdapter;

/**
 * Stand-in for material-stepper's StepperLayout (not on Maven Central): shows one step of its
 * adapter above a bar with Back and Next/Complete, checks verifyStep before moving on, lets a
 * BlockingStep decide through the callbacks, and tells its StepperListener.
 */
public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    public class OnNextClickedCallback {
        public void goToNextStep() {
            show(current + 1);
        }
    }

    public class OnCompleteClickedCallback {
        public void complete() {
            if (listener != null) listener.onCompleted(completeButton);
        }
    }

    public class OnBackClickedCallback {
        public void goToPrevStep() {
            if (current > 0) {
                show(current - 1);
            } else {
                if (listener != null) listener.onReturn();
            }
        }
    }

    private final FrameLayout content;
    private final Button backButton;
    private final Button nextButton;
    private final Button completeButton;
    private StepAdapter adapter;
    private StepperListener listener;
    private int current;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        backButton = button(bar, R.string.stepper_back, v -> onBackClicked());
        nextButton = button(bar, R.string.stepper_next, v -> onNextClicked());
        completeButton = button(bar, R.string.stepper_complete, v -> onCompleteClicked());
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private Button button(LinearLayout bar, int text, OnClickListener l) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(l);
        bar.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return b;
    }

    public void setAdapter(StepAdapter adapter) {
        this.adapter = adapter;
        content.removeAllViews();
        current = 0;
        if (adapter.getCount() > 0) {
            show(0);
        } else {
            nextButton.setVisibility(GONE);
            completeButton.setVisibility(GONE);
        }
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    public int getCurrentStepPosition() {
        return current;
    }

    public void onBackClicked() {
        Step step = adapter.findStep(current);
        OnBackClickedCallback callback = new OnBackClickedCallback();
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onBackClicked(callback);
        } else {
            callback.goToPrevStep();
        }
    }

    private Step verified() {
        Step step = adapter.findStep(current);
        VerificationError error = step.verifyStep();
        if (error == null) return step;
        step.onError(error);
        if (listener != null) listener.onError(error);
        return null;
    }

    private void onNextClicked() {
        Step step = verified();
        if (step == null) return;
        OnNextClickedCallback callback = new OnNextClickedCallback();
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onNextClicked(callback);
        } else {
            callback.goToNextStep();
        }
    }

    private void onCompleteClicked() {
        Step step = verified();
        if (step == null) return;
        OnCompleteClickedCallback callback = new OnCompleteClickedCallback();
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onCompleteClicked(callback);
        } else {
            callback.complete();
        }
    }

    private void show(int position) {
        // Casts each step to a View, so every step must be a View; material-stepper instead builds
        // its steps through the adapter, commonly as fragments in a ViewPager.
        View view = (View) adapter.findStep(position);
        if (view.getParent() == null) {
            content.addView(view, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
        current = position;
        boolean last = position == adapter.getCount() - 1;
        nextButton.setVisibility(last ? GONE : VISIBLE);
        completeButton.setVisibility(last ? VISIBLE : GONE);
        adapter.findStep(position).onSelected();
        if (listener != null) listener.onStepSelected(position);
    }
}
