/*
 * Home-screen control wall. It inflates a background layer holding the gravity view, then the
 * controls on top, and forwards taps on the controls to one OnControlWallListener. Callers set the
 * listener, push state in through the setters (premium, lock, enabled streams, music title and
 * pause, timer), and drive the background with the start, pause and stop methods.
 * playIntroAnimation returns an unstarted AnimatorSet that hides the background and play button,
 * slides the logo and visible cards in, then brings them back. Locking fades the cards and reports
 * a timeout 500 ms later unless the wall is unlocked first.
 */
package com.bo.fotoo.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bo.fotoo.ui.settings.StreamsConfigView;
import com.bo.fotoo.ui.settings.StreamsView;
import com.bo.fotoo.ui.widgets.FTLogoView;
import com.bo.fotoo.ui.widgets.FTPremiumButton;
import com.bo.fotoo.ui.widgets.grav.GravView;
import com.bo.fotoo.ui.widgets.lock.LockView;
import com.bosphere.horizontaltaillayout.HorizontalTailLayout;

import com.bo.fotoo.R;

import app.schedule.SaleLabelConfig;

import util.Dimens;
import viewutil.ViewAnimations;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ControlWallView extends FrameLayout implements View.OnClickListener {
  private final String tag = getClass().getSimpleName();

  public interface OnControlWallListener extends StreamsView.InteractListener {
    void onPlayClick();
    void onMusicPlayClick();
    void onControlsClick();
    void onPremiumClick();
    void onLockRequested();
    void onLockTimeout();
    void onSettingsClick();
    void onBackgroundMusicClick();
  }

  private TextView titleText;
  private TextView backgroundMusicButton;
  private TextView timerText;
  private FrameLayout contentFrame;
  private ImageView settingsButton;
  private ImageView playButton;
  private View shareText;
  private ImageView musicPlayButton;
  private LockView lockView;
  private HorizontalTailLayout timerReminderLayout;
  private StreamsConfigView streamsConfigView;
  private LinearLayout controlsLayout;
  private LinearLayout cardContainer;
  private LinearLayout backgroundMusicLayout;
  private FTLogoView logoView;
  private FTPremiumButton premiumButton;
  /**
   * Last value given to setPremium. It is read when the intro animation ends to decide whether the
   * logo shows its premium text.
   */
  private boolean premium;
  private GravView gravView;
  private ScrollView scrollView;

  /**
   * May be null: each callback path checks it before calling.
   */
  private OnControlWallListener listener;

  /**
   * One shared instance, so the removeCallbacks call in setLocked(false) can cancel what
   * setLocked(true) posted.
   */
  private final Runnable lockTimeoutTask = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
        listener.onLockTimeout();
      }
    }
  };

  public ControlWallView(Context context) {
    super(context);
    initViews();
  }

  public ControlWallView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    // The background layout goes in first so the gravity view lies beneath everything the second
    // inflate adds.
    inflate(getContext(), R.layout.view_control_wall_background, this);
    gravView = findViewById(R.id.grav_view);
    // Auto start is off, so the background moves only when one of the start methods or the end of
    // the intro animation starts it.
    gravView.setEnableAutoStart(false);
    inflate(getContext(), R.layout.view_control_wall, this);

    setVerticalScrollBarEnabled(true);

    scrollView = findViewById(R.id.scroll_view);
    contentFrame = findViewById(R.id.content_frame);
    cardContainer = findViewById(R.id.card_container);
    logoView = findViewById(R.id.logo_view);
    playButton = findViewById(R.id.play_button);
    shareText = findViewById(R.id.share_text);
    premiumButton = findViewById(R.id.premium_button);
    timerReminderLayout = findViewById(R.id.timer_reminder_layout);
    timerText = findViewById(R.id.timer_text);
    backgroundMusicButton = findViewById(R.id.background_music_button);
    backgroundMusicLayout = findViewById(R.id.background_music_layout);
    titleText = findViewById(R.id.title_text);
    // A TextView set to marquee scrolls only while selected, so the title is selected once here;
    // setTimerCountdown does the same for the timer.
    titleText.setSelected(true);
    musicPlayButton = findViewById(R.id.music_play_button);
    settingsButton = findViewById(R.id.settings_button);
    streamsConfigView = findViewById(R.id.streams_config_view);
    controlsLayout = findViewById(R.id.controls_layout);
    lockView = findViewById(R.id.lock_view);

    playButton.setOnClickListener(this);
    premiumButton.setOnClickListener(this);
    controlsLayout.setOnClickListener(this);
    musicPlayButton.setOnClickListener(this);
    settingsButton.setOnClickListener(this);
    backgroundMusicButton.setOnClickListener(this);

    // The lock's word says what a tap on it does.
    lockView.setMsg(R.string.lock_settings);
    // The lock view has its own handler instead of onClick, so lock taps go only to
    // onLockRequested.
    lockView.setOnClickListener(this::onLockClick);
  }

  private void onLockClick(View view) {
    if (listener != null) {
      listener.onLockRequested();
    }
  }

  public void hideScrollBar() {
    scrollView.setVerticalScrollBarEnabled(false);
  }

  public LockView getLockView() {
    return lockView;
  }

  public void stopGravity() {
    if (gravView != null) {
      gravView.stop();
    }
  }

  /**
   * Unlike pauseGravity, this does nothing while the wall is hidden.
   */
  public void pauseGravityIfVisible() {
    if (getVisibility() == VISIBLE && gravView != null) {
      gravView.pause();
    }
  }

  /**
   * Unlike resumeGravity, this does nothing while the wall is hidden.
   */
  public void startGravityIfVisible() {
    if (getVisibility() == VISIBLE && gravView != null) {
      gravView.start();
    }
  }

  public Animator playIntroAnimation() {
    if (gravView != null) {
      // The background, play button, share text and premium text are hidden up front and shown
      // again only in onAnimationEnd, so the caller must start the returned set for them to
      // return.
      gravView.stop();
      gravView.setVisibility(GONE);
    }

    playButton.setVisibility(View.GONE);
    shareText.setVisibility(View.GONE);
    logoView.hidePremiumText();
    logoView.stopShimmer();

    List<Animator> animatorList = new ArrayList<>();
    // The logo drops from slideDistance above its place to its place over 500 ms.
    Animator animator = ObjectAnimator.ofFloat(logoView, View.TRANSLATION_Y, -Dimens.slideDistance, 0);
    animator.setDuration(500);
    animator.setInterpolator(new DecelerateInterpolator());
    animatorList.add(animator);

    // Visible cards slide in from below, later cards from further away and more slowly.
    for (int i = 0, j = 1; j < cardContainer.getChildCount(); j++) {
      View card = cardContainer.getChildAt(j);
      Object anim = card.getTag(R.id.tag_animator);
      // An animator stored by an earlier call is cancelled and its tag cleared, so a repeated
      // intro does not run two animations on one card.
      if (anim instanceof Animator) {
        ((Animator)anim).cancel();
        card.setTag(R.id.tag_animator, null);
      }

      if (card.getVisibility() == VISIBLE) {
        animator = ObjectAnimator.ofFloat(card, View.TRANSLATION_Y,
            Dimens.slideDistance+ Dimens.slideDistance *i*i, 0);
        animator.setInterpolator(new DecelerateInterpolator(1+0.1f*i*i));
        animator.setDuration(50L*i*i+500);
        animatorList.add(animator);
        card.setTag(R.id.tag_animator, animator);
        i++;
      }
    }

    // All animators start together; the stagger comes only from their different distances,
    // durations and interpolators.
    AnimatorSet set = new AnimatorSet();
    set.playTogether(animatorList);
    set.addListener(new AnimatorListenerAdapter() {
      private void startGravity() {
        gravView.start();
      }

      private void animatePlayButton() {
        ViewAnimations.INSTANCE.pulse(playButton);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // premium is read at the end, so a setPremium call made while the intro runs still decides
        // the outcome.
        if (premium) {
          logoView.showPremiumText();
        }
        logoView.startShimmer();

        // The background fades in over 300 ms from zero alpha and starts moving only once the fade
        // is done.
        if (gravView != null) {
          gravView.setVisibility(VISIBLE);
          gravView.setAlpha(0);
          ViewCompat.animate(gravView)
              .alpha(1)
              .setDuration(300)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .withEndAction(this::startGravity)
              .start();
        }

        playButton.setVisibility(View.VISIBLE);
        shareText.setVisibility(View.VISIBLE);
        // The play button fades up to 0.6 alpha, not full, and its pulse starts together with the
        // fade.
        playButton.setAlpha(0f);
        ViewCompat.animate(playButton)
            .alpha(0.6f)
            .setDuration(500)
            .withStartAction(this::animatePlayButton)
            .start();
      }
    });
    return set;
  }

  public void pauseGravity() {
    if (gravView != null) {
      gravView.pause();
    }
  }

  public void resumeGravity() {
    if (gravView != null) {
      gravView.start();
    }
  }

  @Override
  public void onClick(View v) {
    // The source is matched by reference against the six views that initViews gave this listener.
    // Taps on other views, or taps while no listener is set, are ignored.
    if (listener != null) {
      if (v == playButton) {
        listener.onPlayClick();
      }
      else if (v == premiumButton) {
        listener.onPremiumClick();
      }
      else if (v == controlsLayout) {
        listener.onControlsClick();
      }
      else if (v == musicPlayButton) {
        listener.onMusicPlayClick();
      }
      else if (v == settingsButton) {
        listener.onSettingsClick();
      }
      else if (v == backgroundMusicButton) {
        listener.onBackgroundMusicClick();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig == null) return;
    Logger.debug(tag, "orientation changed: %d", newConfig.orientation);

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
        logoView.getLayoutParams();
    // The top margin is re-read so that the logo margin from the new configuration's resources
    // takes effect.
    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.logo_top_margin);
    logoView.setLayoutParams(layoutParams);

    // Replace the streams config view with a new one, keeping its enabled states.
    boolean galleryEnabled = streamsConfigView.isGalleryEnabled();
    boolean dropboxEnabled = streamsConfigView.isDropboxEnabled();
    boolean googleDrive = streamsConfigView.isGoogleDriveEnabled();
    boolean googlePhotos = streamsConfigView.isGooglePhotosEnabled();
    boolean oneDrive = streamsConfigView.isOneDriveEnabled();
    boolean lan = streamsConfigView.isLanEnabled();

    // A fresh view is built from the current context and put back at the same index. It gets the
    // listener again because setOnInteractListener reached only the old instance, and the six
    // enabled flags saved above are copied onto it.
    for (int i = 0, count = cardContainer.getChildCount(); i < count; i++) {
      if (cardContainer.getChildAt(i) == streamsConfigView) {
        cardContainer.removeViewAt(i);
        streamsConfigView = new StreamsConfigView(getContext());
        cardContainer.addView(streamsConfigView, i);
        streamsConfigView.setOnInteractListener(listener);
        streamsConfigView.setGalleryEnabled(galleryEnabled);
        streamsConfigView.setDropboxEnabled(dropboxEnabled);
        streamsConfigView.setGoogleDriveEnabled(googleDrive);
        streamsConfigView.setGooglePhotosEnabled(googlePhotos);
        streamsConfigView.setOneDriveEnabled(oneDrive);
        streamsConfigView.setLanEnabled(lan);
        break;
      }
    }
  }

  public void setBackgroundMusicVisibility(int visibility) {
    backgroundMusicLayout.setVisibility(visibility);
    // Visibility is read back from the layout after setting it. Focus moves from the music button
    // down or right to the play button only while the music row is visible; -1 removes the
    // explicit target so default focus search applies.
    if (backgroundMusicLayout.getVisibility() == VISIBLE) {
      backgroundMusicButton.setNextFocusDownId(R.id.music_play_button);
      backgroundMusicButton.setNextFocusRightId(R.id.music_play_button);
    }
    else {
      backgroundMusicButton.setNextFocusDownId(-1);
      backgroundMusicButton.setNextFocusRightId(-1);
    }
  }

  public void setCurPlayingTitle(String title) {
    titleText.setText(title);
  }

  /**
   * These setters forward to whichever streamsConfigView is current, including a replacement built
   * on a configuration change.
   */
  public void setDropboxEnabled(boolean enabled) {
    streamsConfigView.setDropboxEnabled(enabled);
  }

  public void setGalleryEnabled(boolean enabled) {
    streamsConfigView.setGalleryEnabled(enabled);
  }

  public void setGoogleDriveEnabled(boolean enabled) {
    streamsConfigView.setGoogleDriveEnabled(enabled);
  }

  public void setGooglePhotosEnabled(boolean enabled) {
    streamsConfigView.setGooglePhotosEnabled(enabled);
  }

  public void setGooglePhotosQuotaExhausted(boolean exhausted) {
    streamsConfigView.setGooglePhotosQuotaExhausted(exhausted);
  }

  public void setLanEnabled(boolean enabled) {
    streamsConfigView.setLanEnabled(enabled);
  }

  public void setOneDriveEnabled(boolean enabled) {
    streamsConfigView.setOneDriveEnabled(enabled);
  }

  public void setLocked(boolean locked) {
    lockView.setLockState(locked, locked);
    // While locked, the lock shows a hint instead of the lock-settings label that initViews set.
    lockView.setMsg(locked ? R.string.controlWallLockedHint : R.string.lock_settings);
    for (int i = 0, count = cardContainer.getChildCount(); i < count; i++) {
      View child = cardContainer.getChildAt(i);
      // Every child except the lock fades out over 500 ms on locking. Unlocking cancels any
      // running fade and snaps alpha back to 1, so a quick lock then unlock leaves no card half
      // faded.
      if (child != lockView) {
        if (locked) {
          ViewCompat.animate(child)
              .alpha(0)
              .setDuration(500)
              .setInterpolator(new AccelerateDecelerateInterpolator())
              .start();
        }
        else {
          ViewCompat.animate(child).cancel();
          child.setAlpha(1);
        }
      }
    }

    if (locked) {
      playButton.setVisibility(View.GONE);
      shareText.setVisibility(View.GONE);
      // The timeout is posted with the same 500 ms as the card fade, and setLocked(false) removes
      // it if it comes before then.
      postDelayed(lockTimeoutTask, 500);
    }
    else {
      removeCallbacks(lockTimeoutTask);
    }
  }

  public void setMusicPaused(boolean paused) {
    musicPlayButton.setImageResource(paused ? R.drawable.ic_play : R.drawable.ic_pause);
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    super.setOnClickListener(listener);
    // The same listener goes to contentFrame, so taps that land on that frame reach it too;
    // setOnTouchListener does the same for touches.
    contentFrame.setOnClickListener(listener);
  }

  public void setOnInteractListener(OnControlWallListener listener) {
    this.listener = listener;
    // The listener also reaches the streams view, which passes stream interactions through the
    // StreamsView.InteractListener half of the interface.
    streamsConfigView.setOnInteractListener(listener);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void setOnTouchListener(OnTouchListener listener) {
    super.setOnTouchListener(listener);
    contentFrame.setOnTouchListener(listener);
  }

  public void setPremium(boolean premium) {
    Logger.debug(tag, "set premium: %s", premium);
    this.premium = premium;
    // The premium text is cleared first and shown again only when premium and the wall is visible.
    // The premium button shows only for non-premium users.
    logoView.hidePremiumText();
    premiumButton.setVisibility(premium ? View.GONE : View.VISIBLE);
    if (getVisibility() == VISIBLE && premium) {
      logoView.showPremiumText();
    }
  }

  public void setPremiumSaleLabelConfig(SaleLabelConfig labelConfig) {
    premiumButton.setSaleLabelConfig(labelConfig);
  }

  public void setTimerCountdown(long timeLeft) {
    if (timeLeft <= 0) {
      timerText.setText(null);
    }
    else {
      // timeLeft is in milliseconds. 3,725,000 gives h=1, m=2, s=5, shown as "01:02:05"; 125,000
      // gives "02:05"; zero or less clears the text. Locale.ENGLISH keeps the digits ASCII
      // whatever the device locale.
      int h = (int) (timeLeft / (60 * 60 * 1000));
      int m = (int) (timeLeft % (60 * 60 * 1000) / (60 * 1000));
      int s = (int) (timeLeft % (60 * 1000) / 1000);

      String timeStr = h > 0 ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s) :
          String.format(Locale.ENGLISH, "%02d:%02d", m, s);
      String text = getResources().getString(R.string.timer_countdown, timeStr);
      timerText.setText(text);
      timerText.setSelected(true);
    }
  }

  public void setTimerReminderVisibility(int visibility) {
    timerReminderLayout.setVisibility(visibility);
  }
}
