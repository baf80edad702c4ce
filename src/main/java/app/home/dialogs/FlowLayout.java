/*
 * Places children left to right and wraps to a new row when the next one won't fit, with spacing
 * between items and rows. onMeasure measures each visible child, totals the row heights, and sets
 * horizontalSpacing, extra gap spread from the leftover width of a full row. onLayout reads that
 * field and the measured sizes, so it relies on onMeasure having run with the same children and
 * width. Spacing comes from the spacing XML attribute or setSpacing, which requests a new layout.
 */
package app.home.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.core.view.ViewCompat;

import com.bo.fotoo.R;

import util.Dimens;

public class FlowLayout extends ViewGroup {
  private static final int defaultSpacing = Dimens.defaultFlowSpacing;
  private int spacing;
  /**
   * Reset on each measure and set at each row break, so the value from the last full row applies
   * to every row; it is 0 when nothing wraps.
   */
  private int horizontalSpacing;

  public FlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (attrs != null) {
      TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
      try
      {
        spacing = arr.getDimensionPixelSize(R.styleable.FlowLayout_spacing, defaultSpacing);
      } finally {
        arr.recycle();
      }
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int count = getChildCount();
    if (count == 0) return;

    final int width = r - l - getPaddingLeft() - getPaddingRight();
    int left = getPaddingLeft() + horizontalSpacing;
    int top = getPaddingTop();

    int sumWidth = 0;
    int maxHeight = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;

      // The running sum adds the leading extra gap before each child, matching the left positions
      // used below.
      sumWidth += sumWidth == 0 ? horizontalSpacing + child.getMeasuredWidth() : spacing + horizontalSpacing + child.getMeasuredWidth();

      // Break line
      if (sumWidth > width) {
        left = getPaddingLeft() + horizontalSpacing;
        top += spacing + maxHeight;
        // The wrapped child starts the new row's sum; the row top moves down by spacing plus the
        // previous row's tallest child.
        sumWidth = horizontalSpacing + child.getMeasuredWidth(); maxHeight = 0;
      }

      child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
      left += child.getMeasuredWidth() + spacing + horizontalSpacing;
      maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int count = getChildCount();
    if (count == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    if (widthSize == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    // Using flow layout horizontally:
    // Measure each child with height spec UNSPECIFIED to determine each child size.
    final int widthAvailable = widthSize - getPaddingLeft() - getPaddingRight();
    int width = 0;
    int rowCount = 0;
    int childHeight = 0;
    int sumHeight = 0;
    // UNSPECIFIED lets each child take its natural height.
    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getDefaultSize(ViewCompat.getMinimumHeight(this), heightMeasureSpec), MeasureSpec.UNSPECIFIED);

    horizontalSpacing = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;

      // Measure child
      final int childWidth = child.getLayoutParams().width;
      // Fixed widths are exact; negative values such as match or wrap are capped at the available
      // width.
      final int childWidthMeasureSpec = childWidth >= 0 ? MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
          : MeasureSpec.makeMeasureSpec(widthAvailable, MeasureSpec.AT_MOST);
      child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

      if (width == 0) {
        width += child.getMeasuredWidth();
      } else {
        width += spacing + child.getMeasuredWidth();
        if (width > widthAvailable) {
          // Spread the width left over in the full row as extra spacing
          horizontalSpacing = (int)((widthAvailable - width + spacing + child.getMeasuredWidth()) * 1f / (rowCount + 1));
          width = child.getMeasuredWidth();
          sumHeight += spacing + childHeight;
          childHeight = 0;
          rowCount = 0;
        }
      }

      childHeight = Math.max(childHeight, child.getMeasuredHeight());
      rowCount++;
    }

    // Completed rows with their spacing, plus the last row and padding; the width always takes the
    // full spec size.
    final int heightSize = sumHeight + childHeight + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(widthSize, heightSize);
  }

  public void setSpacing(@DimenRes int resId) {
    spacing = getResources().getDimensionPixelSize(resId);
    requestLayout();
  }
}
