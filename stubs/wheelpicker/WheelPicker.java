/*
 * Stand-in for the wheel picker library (not served on Maven Central): a vertical wheel of text
 * items. Dragging turns it; on release it settles on the nearest item and tells the listener.
 * Items are drawn in the theme's secondary text colour, the item at the centre in its primary one.
 */
package wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface WheelPickerListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemTextColor;
    private final int selectedItemTextColor;
    private List<?> data = new ArrayList<>();
    private int selected;
    private float dragOffset;
    private float downY;
    private WheelPickerListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        TypedArray colors = context.obtainStyledAttributes(
                new int[] {android.R.attr.textColorSecondary, android.R.attr.textColorPrimary});
        itemTextColor = colors.getColor(0, Color.GRAY);
        selectedItemTextColor = colors.getColor(1, Color.WHITE);
        colors.recycle();
        setFocusable(true);
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selected >= this.data.size()) {
            selected = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, false);
    }

    /**
     * The animated flag is ignored, so the wheel jumps straight to the position, whereas the
     * library scrolls to it when the flag is true.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        selected = position;
        dragOffset = 0;
        invalidate();
    }

    public void setCurrentItem(int position, boolean animated) {
        setSelectedItemPosition(position, animated);
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setOnItemSelectedListener(WheelPickerListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return Math.max(paint.getFontSpacing(), paint.getTextSize()) * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (paint.measureText("0000") + getPaddingLeft() + getPaddingRight());
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = baseline + (i - selected) * h + dragOffset;
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            // The item nearest the centre is drawn in the selected colour, the others fade with distance.
            float distance = Math.min(1f, Math.abs(y - baseline) / (h * VISIBLE_ITEMS / 2f));
            int color = Math.abs(y - baseline) < h / 2f ? selectedItemTextColor : itemTextColor;
            paint.setColor(color);
            paint.setAlpha((int) (Color.alpha(color) * (1f - 0.7f * distance)));
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel settles at once on the nearest item with no fling or
                // settling animation, unlike the library, which keeps turning with the swipe's
                // velocity.
                long moved = Math.round(-dragOffset / itemHeight());
                int target = (int) Math.max(0, Math.min(data.size() - 1, selected + moved));
                dragOffset = 0;
                selected = target;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onItemSelected(this, data.get(target), target);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
