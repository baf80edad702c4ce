/*
 * A ViewGroup that places its children in one horizontal row, left to right in index order, each
 * centered vertically. GONE children are skipped. Measuring runs in two passes. First come the
 * children with a fixed or wrapped height, which set the row height, raised to at least the
 * minimum height. Then MATCH_PARENT-height children are measured exactly to that height. If the
 * summed width exceeds the available width, the first child is shrunk by the excess.
 */
package app.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.bo.fotoo.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Scratch list used only inside onMeasure: it collects MATCH_PARENT-height children in the
     * first pass and is cleared at both ends of each measure.
     */
    private final List<View> matchParentChildren = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates flow_layout_content into this view as its children, and sets the minimum height and
     * background from resources.
     */
    private void init() {
        inflate(getContext(),
                R.layout.flow_layout_content, this);
        setMinimumHeight(getResources()
                .getDimensionPixelSize(R.dimen.flowLayoutMinHeight));
        setBackgroundResource(R.drawable.flow_layout_background);
    }

    /**
     * MarginLayoutParams is returned from every generateLayoutParams variant because onMeasure and
     * onLayout cast each child's params to that type.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Inner height between top and bottom padding; each child's margin box is centered within
        // it.
        int height = b - t - getPaddingTop() - getPaddingBottom();
        // There is no wrapping: every child gets the same top reference, and only left advances.
        for (int i = 0, C = getChildCount(); i < C; i += 1) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            // Worked example: inner height 100, a child 40 tall with margins 5 and 5 makes a
            // 50-pixel box; (100 - 50) >> 1 = 25, so the box top sits 25 below the padding.
            int boxTop = ((height - (lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin))
                >> 1) + top;
            child.layout(childLeft, boxTop + lp.topMargin, childLeft + child.getMeasuredWidth(),
                    boxTop + lp.topMargin + child.getMeasuredHeight());
            // childLeft already includes leftMargin, so only the width and rightMargin are added.
            left = childLeft + (child.getMeasuredWidth() + lp.rightMargin);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        matchParentChildren.clear();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthTotal = getPaddingLeft() + getPaddingRight();

        int heightTotal = 0;
        for (int i = 0, C = getChildCount(); i < C; i += 1) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Skipped for now so that these children do not size the row height they will later be
            // stretched to fill.
            if (lp.height == LayoutParams.MATCH_PARENT) {
                matchParentChildren.add(child);
                continue;
            }

            int childWidthSpec;
            // A fixed width is measured exactly. WRAP_CONTENT and MATCH_PARENT widths are both
            // measured UNSPECIFIED, so the child picks its natural width.
            if (lp.width >= 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            // The parent's height spec is passed to the child unchanged, without subtracting
            // padding or margins.
            child.measure(childWidthSpec, heightMeasureSpec);

            widthTotal += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            int boxHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            if (boxHeight > heightTotal) {
                heightTotal = boxHeight;
            }
        }

        // Enforce the view's minimum height
        int minimumHeight = ViewCompat.getMinimumHeight(this);
        // Worked example: minimum height 48, padding 4 and 4, tallest box 20; 20 + 8 < 48, so
        // heightTotal becomes 40.
        if (heightTotal + getPaddingTop() + getPaddingBottom() < minimumHeight) {
            heightTotal = minimumHeight - getPaddingTop() - getPaddingBottom();
        }

        for (View child : matchParentChildren) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec;
            if (lp.width >= 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            // Row height minus the vertical margins, clamped at 0 so the EXACTLY spec is never
            // negative.
            int maxHeight = heightTotal - lp.topMargin - lp.bottomMargin;
            if (maxHeight < 0) {
                maxHeight = 0;
            }
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));

            widthTotal += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
        }
        matchParentChildren.clear();

        // If widthTotal is larger than widthSize, shrink the first child by the overflow
        if (widthSize > 0 && widthTotal > widthSize) {
            int firstViewIndex = 0;
            View firstView = getChildAt(firstViewIndex);
            if (firstView.getVisibility() != GONE) {
                int overflowWidth = widthTotal - widthSize;
                int widthSpec = firstView.getMeasuredWidth() - overflowWidth;
                firstView.measure(MeasureSpec.makeMeasureSpec(
                        widthSpec >= 0 ? widthSpec : 0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(firstView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }

        // The width is capped at widthSize, and the height adds the vertical padding back to the
        // row height.
        setMeasuredDimension(Math.min(widthTotal, widthSize),
                heightTotal + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
