// Stand-in for com.bosphere:horizontaltaillayout (not on Maven Central): a horizontal row whose
// last child (the tail) always gets its full width; the children before it share what is left.
package com.bosphere.horizontaltaillayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class HorizontalTailLayout extends LinearLayout {
    public HorizontalTailLayout(Context context) {
        this(context, null);
    }

    public HorizontalTailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int available = MeasureSpec.getSize(widthMeasureSpec);
        if (count < 2 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || getMeasuredWidth() <= available) {
            return;
        }
        View tail = getChildAt(count - 1);
        int rest = Math.max(0, available - getPaddingLeft() - getPaddingRight() - tail.getMeasuredWidth());
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            int width = Math.min(child.getMeasuredWidth(), rest);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            rest -= width;
        }
        setMeasuredDimension(available, getMeasuredHeight());
    }
}
