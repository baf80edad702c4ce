/*
 * Builds a five-page onboarding pager from the view_guide layout, with a circle indicator, a title
 * line, a skip view and a done button. One OnPageChangeListener handles every page selection: it
 * sets the title on all but the last page, starts the selected page's AnimatedPage and stops every
 * other instantiated one. Reaching the last page locks swiping, clears the title and fades the
 * other pages. When a listener is set, it also fades both buttons and schedules the completion
 * report. The done button and that delayed report share the guideCompleted flag, so the listener
 * hears about completion at most once.
 */
package app.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bo.fotoo.ui.widgets.FTViewPager;

import com.bo.fotoo.R;

import me.relex.circleindicator.CircleIndicator;

public class OnboardingView extends FrameLayout {

    /**
     * Titles for positions 0 to 3; the last position (4) shows no title, so four entries serve the
     * five pages getCount reports.
     */
    private static final int[] pageTitleIds = new int[]{
            R.string.guide_page_title_0,
            R.string.guide_page_title_1,
            R.string.guide_page_title_2,
            R.string.guide_page_title_3
    };

    private final FTViewPager viewPager;
    private final TextView titleView;
    private final TextView doneButton;

    private OnGuideCompleteListener completeListener;

    /**
     * Set once the listener has been told; both the done button and the delayed last-page callback
     * check it.
     */
    private boolean guideCompleted;

    private GuidePagerAdapter pagerAdapter;

    public OnboardingView(@NonNull Context context) {
        this(context, null);
    }

    public OnboardingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnboardingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached to this FrameLayout, so the findViewById calls below search its
        // children.
        inflate(context, R.layout.view_guide, this);

        viewPager = findViewById(R.id.guide_pager);
        titleView = findViewById(R.id.guide_title);
        doneButton = findViewById(R.id.guide_done);
        View skipButton = findViewById(R.id.guide_skip);

        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.guide_page_margin));

        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // With a count of 5, lastPosition is 4: positions 0 to 3 take
                // pageTitleIds[position], and position 4 takes the else branch.
                final int count = pagerAdapter.getCount();
                final int lastPosition = count - 1;
                if (position < lastPosition) {
                    titleView.setText(pageTitleIds[position]);
                } else {
                    titleView.setText(null);
                    // Swiping is switched off on the last page; goToPreviousPage also refuses to
                    // move from there.
                    viewPager.setEnableSwipe(false);
                    // Without a listener the buttons stay visible and no completion is scheduled,
                    // though the other pages still fade below.
                    if (completeListener != null) {
                        ViewCompat.animate(doneButton).alpha(0).setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                        ViewCompat.animate(skipButton).alpha(0).setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                        // Notify completion once the fade-out has had time to finish
                        postDelayed(
                                () -> notifyComplete(),
                                4000);
                    }

                }
                // getPageViewAt gives null for a position the pager has not instantiated or has
                // destroyed; instanceof is then false and nothing is started.
                View pageView = pagerAdapter.getPageViewAt(position);
                if (pageView instanceof AnimatedPage) {
                    ((AnimatedPage) pageView).start();
                }
                for (int i = 0; i < count; i++) {
                    // Every other position is stopped, so among instantiated pages only the
                    // selected one keeps animating.
                    if (i == position) continue;
                    final View v = pagerAdapter.getPageViewAt(i);
                    if (v instanceof AnimatedPage) {
                        ((AnimatedPage) v).stop();
                        // On the last page, fade out the other pages
                        if (position == lastPosition) {
                            // The parent is the wrapper FrameLayout built in instantiateItem, so
                            // fading it hides the page background and overlay together with the
                            // content.
                            final ViewParent parent = v.getParent();
                            if (parent instanceof ViewGroup) {
                                ViewCompat.animate((ViewGroup) parent).alpha(0).setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator())
                                        .start();
                            }
                        }
                    }
                }

            }

            // Runs 4000 ms after the last page is selected; the flag check skips the report if the
            // done button already sent it.
            private void notifyComplete() {
                if (completeListener != null && !guideCompleted) {
                    guideCompleted = true;
                    completeListener.onGuideComplete();
                }
            }
        };
        viewPager.addOnPageChangeListener(listener);
        // ViewPager does not report its initial item through onPageSelected, so position 0 is
        // selected by hand. Posting defers this until the pager has had a layout pass to
        // instantiate its pages, so getPageViewAt(0) can find the view.
        viewPager.post(
                () -> selectFirstPage(listener));

        CircleIndicator indicator = findViewById(R.id.guide_indicator);
        indicator.setViewPager(viewPager);

        doneButton.setOnClickListener(this::onDoneClicked);
    }

    private static void selectFirstPage(ViewPager.OnPageChangeListener listener) {
        listener.onPageSelected(0);
    }

    /**
     * Same guard as notifyComplete, so a second press, or a press after the delayed callback
     * fired, has no effect.
     */
    private void onDoneClicked(View v) {
        if (completeListener != null && !guideCompleted) {
            guideCompleted = true;
            completeListener.onGuideComplete();
        }
    }

    /**
     * On the first and the last page this returns false and leaves the pager unchanged, so the
     * caller can handle going back itself.
     */
    public boolean goToPreviousPage() {
        int currentItem = viewPager.getCurrentItem();
        // For example, on item 2 of 5 the pager moves to 1 and this returns true; on item 4 (last)
        // or 0 it stays put and returns false.
        final boolean canGoPrevious = currentItem != 0 && currentItem < pagerAdapter.getCount() - 1;
        if (canGoPrevious) {
            viewPager.setCurrentItem(currentItem - 1);
        }
        return canGoPrevious;
    }

    public void setOnGuideCompleteListener(OnGuideCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    private static class GuidePagerAdapter extends PagerAdapter {

        /**
         * Maps a position to the inner content view, not the wrapper the pager holds, so the
         * listener can reach each AnimatedPage. Entries exist only while the pager keeps that
         * position instantiated.
         */
        private final SparseArray<View> pageViews = new SparseArray<>(5);

        GuidePagerAdapter() {
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
            // Removing the entry stops getPageViewAt from returning a view that has left the
            // pager.
            pageViews.remove(position);

        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View content;
            // Positions 0 to 3 get the animated demo views; position 4, and any position beyond
            // it, gets TextPageView.
            switch (position) {
                case 0:
                    content = new ControlWallTapView(container.getContext());
                    break;
                case 1:
                    content = new SlideShowTapView(container.getContext());
                    break;

                case 2:
                    content = new SlideShowLeftView(container.getContext());
                    break;

                case 3:
                    content = new SlideShowRightView(container.getContext());
                    break;

                default:
                    content = new TextPageView(container.getContext());
                    break;
            }
            content.setFocusable(false);
            content.setFocusableInTouchMode(false);
            pageViews.put(position, content);

            FrameLayout page = new FrameLayout(container.getContext());
            // Only positions 0 to 3 get the background colour; the text page's wrapper stays
            // transparent.
            if (position < 4) {
                page.setBackgroundResource(R.color.guide_page_background);
            }
            page.setFocusable(true);
            // The wrapper takes key focus itself and blocks its descendants, so focus stops at the
            // page and never reaches the content.
            page.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            page.addView(content);
            // Overlay that swallows all touches so the page content is not interactive
            View touchConsumer = new View(container.getContext());
            // Added after the content, the overlay is drawn above it, and FrameLayout's default
            // match-parent params make it cover the whole page.
            page.addView(touchConsumer);
            touchConsumer.setOnTouchListener(
                    (v, event) -> consumeTouch(v, event));
            container.addView(page);
            return page;
        }

        private static boolean consumeTouch(View view, MotionEvent event) {
            // Returning true claims every touch sequence that reaches the overlay, so none passes
            // to the content beneath.
            return true;
        }

        View getPageViewAt(int position) {
            return pageViews.get(position);
        }

    }

    public interface OnGuideCompleteListener {
        void onGuideComplete();
    }
}
