/*
 * Stand-in for the vertical slider library (not served on Maven Central): a vertical track whose
 * progress runs from 0 at the bottom to 1 at the top; dragging or tapping sets it and tells the
 * listener.
 */
package com.bosphere.verticalslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VerticalSlider extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private Function1<? super Float, Unit> listener;

    public VerticalSlider(Context context) {
        this(context, null);
    }

    public VerticalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setOnSliderProgressChangeListener(Function1<? super Float, Unit> listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(w / 3f, 0, w * 2 / 3f, h, trackPaint);
        canvas.drawRect(w / 3f, h * (1f - progress), w * 2 / 3f, h, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            if (getHeight() > 0) {
                setProgress(1f - event.getY() / getHeight());
            }
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.invoke(progress);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
