/*
 * Shows a full-screen pager of transition effects and lets the user choose which ones are enabled.
 * Each page plays a looping preview of its effect over two bundled photos. onCreate reads the
 * saved selection once and picks the first selected effect as the opening page. After a posted
 * pass, setupPager decodes and scales the photos off the main thread and then installs the
 * adapter. Only the page at currentPage holds a bound preview: onPageSelected binds the new page
 * and unbinds the others, which it finds through viewCache. Each tap writes straight to Settings2,
 * so closing the dialog needs no save step.
 */
package ui.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.slideshow.GLImageView;
import com.bo.fotoo.ui.widgets.FTTextView;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import app.photo2.Constants;

import ui.dialog.FullScreenDialog;

import image.BitmapSource;

import app.settings.FeatureGate;
import app.settings.Settings2;

import app.subscriber.LoggingSubscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import util.Dimens;

/**
 * The dialog registers itself as the pager's page-change listener in onCreate; only onPageSelected
 * does any work.
 */
public class TransitionPreviewDialog extends FullScreenDialog implements ViewPager.OnPageChangeListener
{
    /**
     * Called when the user taps an item that is locked and not yet selected; the selection is left
     * unchanged in that case.
     */
    public interface SelectionListener
    {
        void onItemClick();
    }

    public TransitionPreviewDialog(Context context)
    {
        super(context);

        // Each pair holds a transition effect id and its label. The order of these calls, not the
        // numeric id, sets the page order, so page 1 holds effect 6.
        items.add(new Pair<>(0, context.getString(R.string.transition_effect_option_0)));
        items.add(new Pair<>(6, context.getString(R.string.transition_effect_option_6)));
        items.add(new Pair<>(2, context.getString(R.string.transition_effect_option_2)));
        items.add(new Pair<>(3, context.getString(R.string.transition_effect_option_3)));
        items.add(new Pair<>(8, context.getString(R.string.transition_effect_option_8)));
        items.add(new Pair<>(10, context.getString(R.string.transition_effect_option_10)));
        items.add(new Pair<>(7, context.getString(R.string.transition_effect_option_7)));
        items.add(new Pair<>(12, context.getString(R.string.transition_effect_option_12)));
        items.add(new Pair<>(14, context.getString(R.string.transition_effect_option_14)));
        items.add(new Pair<>(5, context.getString(R.string.transition_effect_option_5)));
        items.add(new Pair<>(9, context.getString(R.string.transition_effect_option_9)));
        items.add(new Pair<>(13, context.getString(R.string.transition_effect_option_13)));
        items.add(new Pair<>(4, context.getString(R.string.transition_effect_option_4)));
        items.add(new Pair<>(15, context.getString(R.string.transition_effect_option_15)));
        items.add(new Pair<>(11, context.getString(R.string.transition_effect_option_11)));
        items.add(new Pair<>(1, context.getString(R.string.transition_effect_option_1)));

        // Sized to the item count because it is keyed by page position.
        viewCache = new SparseArray<>(items.size());
    }

    private Bitmap[] loadBitmaps(ViewPager viewPager) throws Exception
    {
        // Thumbnail size comes from the pager's measured size, so this must run after layout. For
        // example, a 1000x1600 pager with padding 16 and margin 8 gives 1000 - 64 + 48 = 984 wide
        // and 1600 - 96 = 1504 high.
        int w = viewPager.getWidth() - Dimens.padding * 4 + Dimens.margin * 6;
        int h = viewPager.getHeight() - Dimens.padding * 6;

        Bitmap[] bitmaps = new Bitmap[previewImageIds.length];

        for (int i = 0; i < previewImageIds.length; i++)
        {
            bitmaps[i] = BitmapFactory.decodeResource(getContext().getResources(), previewImageIds[i]);
            // A failed decode aborts the whole load; setupPager's onError then dismisses the
            // dialog.
            if (bitmaps[i] == null)
            {
                throw new RuntimeException("failed to load bitmaps");
            }
            // 2: recycle the source bitmap
            bitmaps[i] = ThumbnailUtils.extractThumbnail(bitmaps[i], w, h, 2);
        }
        // One scaled bitmap per entry of previewImageIds, in the same order; every page shares
        // this array.
        return bitmaps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(R.style.DialogAnimation);
        setContentView(R.layout.ft_transition_preview_dialog);

        final ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setClipToPadding(false);

        // The horizontal padding, together with setClipToPadding(false), lets neighbouring pages
        // show at the edges.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.pager_padding_horizontal);
        int paddingTopAndBottom = getContext().getResources().getDimensionPixelSize(R.dimen.pager_padding_vertical);
        viewPager.setPadding(padding, paddingTopAndBottom, padding, paddingTopAndBottom);

        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.pager_page_margin));
        viewPager.addOnPageChangeListener(this);

        // Selections are saved on each tap, so the done button only closes the dialog.
        findViewById(R.id.done_btn).setOnClickListener(this::onCancelClick);

        // take(1) reads the stored selection once; later changes to the setting do not reposition
        // the pager.
        Settings2.getTransitionEffects()
                .take(1)
                .subscribe(new LoggingSubscriber<List<Integer>>(TAG)
                {
                    @Override
                    public void onNext(List<Integer> selectedTransition)
                    {
                        // A mutable copy that the click handler keeps in step with Settings2; it
                        // stays null until this first value arrives.
                        selectedItems = new ArrayList<>(selectedTransition);

                        // With an empty selection the pager opens on page 1; otherwise it opens on
                        // the first page in items order whose id is selected, or page 0 if none
                        // matches.
                        int position = 1;

                        if (selectedTransition.size() > 0)
                        {
                            position = 0;
                            int count = items.size();
                            for (int i = 0; i < count; i++)
                            {
                                if (selectedItems.contains(items.get(i).first))
                                {
                                    // Set before the adapter exists so that instantiateItem binds
                                    // this page as soon as it is created.
                                    currentPage = i;
                                    position = i;
                                    break;
                                }
                            }
                        }

                        final int finalPosition = position;
                        // Posting defers setup to a later main-thread pass, giving the pager a
                        // chance to be laid out before loadBitmaps reads its width and height.
                        viewPager.post(() -> selectPage(viewPager, finalPosition));
                    }

                    private void selectPage(ViewPager viewPager, int position)
                    {
                        setupPager(viewPager, position);
                    }
                });
    }

    private void setupPager(final ViewPager viewPager, final int initialPosition)
    {
        // Decoding runs on the io scheduler; the adapter is built on the main thread once the
        // bitmaps arrive.
        Observable.fromCallable(() -> loadBitmaps(viewPager))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<Bitmap[]>(TAG)
                {
                    @Override
                    public void onError(Throwable ex)
                    {
                        super.onError(ex);

                        // Without bitmaps no preview can be shown, so the dialog closes.
                        dismiss();
                    }

                    @Override
                    public void onNext(Bitmap[] bitmaps)
                    {
                        viewPager.setAdapter(new PagerAdapter()
                        {
                            private void onPreviewClick(Pair<Integer, String> item, boolean locked, PreviewItemView view, View itemView)
                            {
                                // Three outcomes: a locked, unselected item only notifies the
                                // listener; an unlocked, unselected item is added; a selected item
                                // is always removed, whether or not it is locked.
                                if (!selectedItems.contains(item.first))
                                {
                                    if (locked)
                                    {
                                        if (selectionListener != null)
                                        {
                                            selectionListener.onItemClick();
                                        }
                                        return;
                                    }

                                    // The setting is updated first, then the local list, then the
                                    // icon animation; the analytics event is sent only when an
                                    // item is added.
                                    Settings2.addTransition(item.first);
                                    selectedItems.add(item.first);
                                    view.setChecked(true);

                                    AnalyticsEvent event = new AnalyticsEvent("Transition Effect");
                                    event.put("Item", item.first);
                                    Analytics.track(event);
                                }
                                else
                                {
                                    Settings2.removeTransition(item.first);
                                    // item.first is an Integer, so this calls remove(Object) and
                                    // removes the effect id by value, not by index.
                                    selectedItems.remove(item.first);
                                    view.setChecked(false);
                                }
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object)
                            {
                                PreviewItemView view = (PreviewItemView) object;
                                view.unbind();
                                container.removeView(view);
                                // Dropping the cache entry lets a later instantiateItem for this
                                // position build and add a fresh view.
                                viewCache.remove(position);
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object object)
                            {
                                return view == object;
                            }

                            @Override
                            public int getCount()
                            {
                                return items.size();
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, int position)
                            {
                                Pair<Integer, String> item = items.get(position);
                                WeakReference<PreviewItemView> viewRef = viewCache.get(position);
                                // A view is built only when none is cached or its weak reference
                                // has been cleared. The weak references mean the cache never keeps
                                // a page alive after the pager lets it go.
                                if (viewRef == null || viewRef.get() == null)
                                {
                                    // An item is locked when its id is not in Constants.sortOrders
                                    // and FeatureGate reports the feature as not unlocked.
                                    boolean locked = !Constants.sortOrders.contains(item.first) && !FeatureGate.isUnlocked();

                                    // exceptionHandler is captured here, so
                                    // setUncaughtExceptionHandler must be called before pages are
                                    // created.
                                    PreviewItemView view = new PreviewItemView(container.getContext(), bitmaps, exceptionHandler, locked);
                                    view.setOnClickListener((View itemView) -> onPreviewClick(item, locked, view, itemView));

                                    container.addView(view);

                                    viewRef = new WeakReference<>(view);
                                    viewCache.put(position, viewRef);
                                }

                                PreviewItemView view = viewRef.get();
                                // Only the current page plays a preview. Neighbours stay empty
                                // until onPageSelected selects them.
                                if (position == currentPage)
                                {
                                    view.bind(item.second, item.first, selectedItems.contains(item.first));
                                }

                                return view;
                            }
                        });
                        viewPager.setCurrentItem(initialPosition);
                        // Called directly so that the starting page is bound and the other cached
                        // pages are unbound.
                        TransitionPreviewDialog.this.onPageSelected(initialPosition);
                    }
                });
    }

    private void onCancelClick(View view)
    {
        dismiss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // do nothing
    }

    @Override
    public void onPageSelected(int position)
    {
        // Recorded first so that pages created later by instantiateItem know whether to bind.
        currentPage = position;

        int count = viewCache.size();
        // Walks only the pages still cached. The page at the selected position starts its preview
        // and every other live page stops its own, so at most one GL preview runs at a time.
        for (int i = 0; i < count; i++)
        {
            WeakReference<PreviewItemView> viewRef = viewCache.valueAt(i);
            if (viewRef != null && viewRef.get() != null)
            {
                PreviewItemView itemView = viewRef.get();
                int pos = viewCache.keyAt(i);
                if (pos == position)
                {
                    Pair<Integer, String> item = items.get(position);
                    itemView.bind(item.second, item.first, selectedItems.contains(item.first));
                }
                else
                {
                    itemView.unbind();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // do nothing
    }

    public void setSelectionListener(SelectionListener listener)
    {
        this.selectionListener = listener;
    }

    /**
     * Passed to the GL thread of each preview view that is created after this call.
     */
    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
    {
        this.exceptionHandler = exceptionHandler;
    }

    private final List<Pair<Integer, String>> items = new ArrayList<>();
    /**
     * Maps a page position to a weak reference to its view; entries are added in instantiateItem
     * and removed in destroyItem.
     */
    private final SparseArray<WeakReference<PreviewItemView>> viewCache;

    /**
     * Position whose preview should be playing; instantiateItem and onPageSelected both read it.
     */
    private int currentPage;
    private SelectionListener selectionListener;
    private Thread.UncaughtExceptionHandler exceptionHandler;
    private List<Integer> selectedItems;

    /**
     * Photos cycled through by every preview; loadBitmaps decodes them in this order.
     */
    private static final int[] previewImageIds = new int[]{R.drawable.ft_transition_beach, R.drawable.ft_transition_forest};

    /**
     * A single page: a GL preview area filled by weight on top and a panel below with the label
     * and an icon. The contents are rebuilt on each bind.
     */
    private static class PreviewItemView extends LinearLayout
    {
        private GLImageView slideshowView;
        private TextView label;
        private ImageView checkIcon;
        private Subscription frameSubscription;
        private final Bitmap[] bitmaps;
        private final Thread.UncaughtExceptionHandler exceptionHandler;
        /**
         * When set, the icon shows ft_pro_icon instead of the tinted check mark.
         */
        private final boolean locked;

        /**
         * Mirrors whether the effect is selected; setChecked compares against it so the animation
         * runs only when the state changes.
         */
        private boolean selected;

        /**
         * A counter shared by bind and the timer. With two bitmaps, bind shows index 0 and the
         * following ticks show 1, 0, 1 and so on; a rebind carries on from the current count.
         */
        private int bitmapIndex;

        public PreviewItemView(Context context, Bitmap[] bitmaps, Thread.UncaughtExceptionHandler exceptionHandler, boolean locked)
        {
            super(context);

            this.bitmaps = bitmaps;
            this.exceptionHandler = exceptionHandler;
            this.locked = locked;

            setFocusable(true);
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.color.transparent);
        }

        void bind(String text, int transitionEffect, boolean selected)
        {
            // Tears down the previous timer and GL view before rebuilding, so binding an already
            // bound page does not leave a second preview running.
            if (frameSubscription != null && !frameSubscription.isUnsubscribed())
            {
                frameSubscription.unsubscribe();
            }
            if (slideshowView != null)
            {
                slideshowView.release();
            }
            this.selected = selected;

            // The page is built from scratch each time, so every child view below is new on every
            // bind.
            removeAllViews();

            slideshowView = new GLImageView(getContext());
            slideshowView.setGLThreadUncaughtExceptionHandler(exceptionHandler);
            slideshowView.setDisplayEffect(2);

            LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            addView(slideshowView, lp);

            slideshowView.setTransitionEffects(Collections.singletonList(transitionEffect));
            // Shows a first frame straight away; the timer below replaces it after two seconds.
            slideshowView.setImage(new BitmapSource(bitmaps[bitmapIndex++ % bitmaps.length], null));

            final FrameLayout informationPanelContainer = new FrameLayout(getContext());
            informationPanelContainer.setPadding(Dimens.padding, 0, Dimens.padding, 0);

            label = new FTTextView(getContext());
            label.setTextAppearance(getContext(), R.style.FT_Photo_Base_Button);

            int pad = getResources().getDimensionPixelSize(R.dimen.preview_label_padding);
            label.setPadding(pad, pad, pad, pad);
            label.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.preview_label_min_height));
            label.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            informationPanelContainer.addView(label, flp);

            checkIcon = new ImageView(getContext());
            if (locked)
            {
                checkIcon.setImageResource(R.drawable.ft_pro_icon);
            }
            else
            {
                int tintColor = getResources().getColor(R.color.accent);
                Drawable dr = DrawableCompat.wrap(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.ft_check_circle_gray))).mutate();
                DrawableCompat.setTint(dr, tintColor);
                checkIcon.setImageDrawable(dr);

                // Runs after label and checkIcon are assigned, because updateTint uses both.
                updateTint(selected);
            }

            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            iconLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            informationPanelContainer.addView(checkIcon, iconLayoutParams);

            addView(informationPanelContainer);

            label.setText(text);

            fadeIn(slideshowView);
            fadeIn(label);
            fadeIn(checkIcon);

            // Switches photos every two seconds, with the first switch two seconds after binding.
            // Ticks that come in while the main thread is busy are dropped rather than queued.
            frameSubscription = Observable
                    .interval(2, 2, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .map(this::nextBitmap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingSubscriber<Bitmap>(TAG)
                    {
                        @Override
                        public void onNext(Bitmap frame)
                        {
                            slideshowView.setImage(new BitmapSource(frame, null));
                        }
                    });
        }

        private Bitmap nextBitmap(Long tick)
        {
            return bitmaps[bitmapIndex++ % bitmaps.length];
        }

        void setChecked(boolean checked)
        {
            // Does nothing on a page that has not been built yet or when the state is unchanged.
            if (label == null || checkIcon == null || checked == selected)
            {
                return;
            }

            selected = checked;

            updateTint(selected);
            // The icon starts at 30% scale and springs to full size, overshooting along the way
            // through the interpolator.
            checkIcon.setScaleX(0.3f);
            checkIcon.setScaleY(0.3f);
            ViewCompat.animate(checkIcon)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(new OscillatingInterpolator(0.5, 6))
                    .setDuration(300)
                    .start();
        }

        void updateTint(boolean selected)
        {
            label.setTextColor(getResources().getColor(selected ? R.color.accent : R.color.foreground_title));
            // When unselected the icon is GONE; in bind this is reached only for unlocked items,
            // so a locked item's icon stays visible there.
            checkIcon.setVisibility(selected ? VISIBLE : GONE);
        }

        void unbind()
        {
            if (frameSubscription != null)
            {
                frameSubscription.unsubscribe();
            }
            if (slideshowView != null)
            {
                slideshowView.release();
            }

            // Both fades share this end action, so removeContents may run twice; its null checks
            // keep the second run harmless.
            Runnable onEnd = this::removeContents;

            fadeOut(slideshowView, onEnd);
            fadeOut(label, onEnd);
        }

        private void fadeIn(View view)
        {
            // A view that is already fully opaque is first made transparent so the fade can be
            // seen; a view at partial alpha fades up from where it is.
            if (view.getAlpha() == 1f)
            {
                view.setAlpha(0f);
            }
            ViewCompat.animate(view)
                    .alpha(1f)
                    .setDuration(800)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }

        private void fadeOut(View view, Runnable endAction)
        {
            ViewCompat.animate(view)
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(endAction)
                    .start();
        }

        private void removeContents()
        {
            if (slideshowView != null)
            {
                // Clearing the field also lets a later setChecked or bind see that the page is
                // empty.
                removeView(slideshowView);
                slideshowView = null;
            }
            if (label != null)
            {
                removeView(label);
                label = null;
            }
        }

        @Override
        protected void onDetachedFromWindow()
        {
            super.onDetachedFromWindow();

            // Stops the timer and GL rendering whenever the page leaves the window, whether it was
            // removed by the pager or the dialog closed.
            unbind();
        }
    }

    /**
     * Log tag given to each LoggingSubscriber in this class.
     */
    private static final String TAG = "FTTransitionPreviewDialog";

    // Damped cosine: overshoots and settles at 1.
    private static final class OscillatingInterpolator implements Interpolator
    {
        /**
         * Time constant of the exponential envelope, in units of t; smaller values settle sooner.
         */
        private final double decay;
        /**
         * Angular frequency in radians per unit of t; a value of 6 gives just under one full
         * oscillation over the animation.
         */
        private final double frequency;

        OscillatingInterpolator(double decay, double frequency)
        {
            this.decay = decay;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(float t)
        {
            // At t=0 this gives 0. With decay 0.5 and frequency 6: t=0.5 gives about 1.43
            // (overshoot). A linear term proportional to t makes t=1 give exactly 1.
            double end = Math.pow(Math.E, -1 / decay) * Math.cos(frequency);
            // The exponential and cosine terms cancel the constant 1 at t=0. With decay 0.5 and
            // frequency 6, end is about 0.135 x 0.960 ≈ 0.130.
            return (float) (-1 * Math.pow(Math.E, -t / decay) * Math.cos(frequency * t) + 1 + t * end);
        }
    }
}
