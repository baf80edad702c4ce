/*
 * Draws the three controller buttons of SlideShowControllerView (previous, play or pause, next) as
 * circles with icons and words, fans them out from the controller point, and tracks which one a
 * drag is over. setControllerPosition and layout choose target points on a circle around the
 * controller from its nearness to the view edges. showWithAnimation then drives a spring from 0 to
 * 1 that moves each icon from the controller point to its target and fades everything in. Once the
 * spring rests, handleDrag hit-tests drag points, and a change of hovered button starts
 * ObjectAnimators that drive highlight alpha and icon size through the @Keep setters.
 */
package com.bo.fotoo.ui.widgets.control;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bo.fotoo.R;

import java.util.HashMap;
import java.util.Map;

import util.Dimens;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import logging.Logger;

/**
 * Handles rendering and behavior for the controller buttons
 * (Play/Pause, Skip Next, Skip Previous)
 */
class ButtonRenderer {
  /**
   * All sizes are pixels derived from Dimens.padding; with a padding of 16, an icon is 32 across
   * and the buttons rest 128 from the controller point.
   */
  private static final int basePadding = Dimens.padding;
  private static final int defaultIconSize = basePadding * 2;
  /**
   * A hovered icon grows by Dimens.iconGrowth, e.g. from 32 to 40 if that growth is 8.
   */
  private static final int activeIconSize = basePadding * 2 + Dimens.iconGrowth;
  private static final int orbitRadius = basePadding * 8;
  private final SlideShowControllerView controllerView;
  // Paint and layout
  private final Paint circlePaint;
  /**
   * Alpha of the circle color from resources, kept so setIconAlpha can scale it by fade progress
   * instead of replacing it.
   */
  private final int baseCircleAlpha;
  private final Paint highlightPaint;
  // Each button's word under its shape: white, outlined in black so it reads on any photo
  private final Paint wordPaint;
  /**
   * Copy of wordPaint, so it shares size and centering, turned into a black stroke a quarter of
   * the text size wide; drawn before the white fill so the outline frames it.
   */
  private final Paint wordOutlinePaint;
  private final String previousWord;
  private final String playWord;
  private final String pauseWord;
  private final String nextWord;
  // Icons
  private final Drawable pauseIcon;
  private final Drawable playIcon;
  private final Drawable skipPreviousIcon;
  private final Drawable skipNextIcon;
  // Positions and targets
  private final PointF playPauseTarget;
  private final PointF playPausePosition;
  private final PointF skipNextTarget;
  private final PointF skipNextPosition;
  private final PointF skipPreviousTarget;
  private final PointF skipPreviousPosition;
  /**
   * One animator per property name, so starting a new one for the same property can cancel the
   * running one first.
   */
  private final Map<String, ObjectAnimator> animators;
  // State
  private boolean ready;
  private boolean playing;
  /**
   * Highlight alphas from 0 to 255, applied to the shared highlightPaint just before each button
   * is drawn.
   */
  private int previousAlpha;
  private int nextAlpha;
  private int playPauseAlpha;
  // Size state
  private int pauseSize = defaultIconSize;
  private int skipPreviousSize = defaultIconSize;
  private int skipNextSize = defaultIconSize;
  private boolean previousActive;
  private boolean nextActive;
  private boolean playPauseActive;
  // Spring
  private SpringSystem springSystem;
  private Spring spring;
  private float controllerX;
  private float controllerY;

  ButtonRenderer(SlideShowControllerView controller) {
    this.controllerView = controller;

    // Initialize drawables
    pauseIcon = ContextCompat.getDrawable(controller.getContext(), R.drawable.ic_pause).mutate();
    playIcon = ContextCompat.getDrawable(controller.getContext(), R.drawable.ic_play).mutate();
    skipPreviousIcon = ContextCompat.getDrawable(controller.getContext(), R.drawable.ic_skip_previous).mutate();
    skipNextIcon = ContextCompat.getDrawable(controller.getContext(), R.drawable.ic_skip_next).mutate();

    // With the view as callback, invalidations from the drawables reach the controller view.
    pauseIcon.setCallback(controller);
    playIcon.setCallback(controller);
    skipPreviousIcon.setCallback(controller);
    skipNextIcon.setCallback(controller);

    // Initialize positions
    playPauseTarget = new PointF();
    playPausePosition = new PointF();
    skipNextTarget = new PointF();
    skipNextPosition = new PointF();
    skipPreviousTarget = new PointF();
    skipPreviousPosition = new PointF();

    // Initialize paints
    circlePaint = new Paint();
    circlePaint.setAntiAlias(true);
    circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    circlePaint.setColor(controller.getResources().getColor(R.color.button_circle));
    baseCircleAlpha = circlePaint.getAlpha();

    highlightPaint = new Paint();
    highlightPaint.setAntiAlias(true);
    highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    highlightPaint.setColor(controller.getResources().getColor(R.color.button_highlight));

    wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    wordPaint.setTextAlign(Paint.Align.CENTER);
    wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
        controller.getResources().getDisplayMetrics()));
    wordOutlinePaint = new Paint(wordPaint);
    wordOutlinePaint.setStyle(Paint.Style.STROKE);
    // At a text size of 28 pixels the outline is 7 pixels wide, half of it outside the glyph
    // edges.
    wordOutlinePaint.setStrokeWidth(wordPaint.getTextSize() / 4);
    wordOutlinePaint.setColor(0xFF000000);
    wordPaint.setColor(0xFFFFFFFF);
    previousWord = controller.getResources().getString(R.string.controller_previous);
    playWord = controller.getResources().getString(R.string.controller_play);
    pauseWord = controller.getResources().getString(R.string.controller_pause);
    nextWord = controller.getResources().getString(R.string.controller_next);

    // Initialize animators
    animators = new HashMap<>();
  }

  // Picks a button layout (1-8) from how close the controller is to the edges of the view
  private int getControllerLocation(float x, float y) {
    // partCenterX is the room one button needs from an edge and bitSize the orbit radius; diag
    // adds the orbit's 45-degree projection. With padding 16 and growth 8: partCenterX 52, full
    // reach 180, diag 142.
    int partCenterX = basePadding + basePadding + (activeIconSize >> 1);
    int bitSize = orbitRadius;
    int diag = (int) (partCenterX + bitSize * Math.cos(Math.PI / 4));
    boolean top, bottom, left, right;

    // A first pass flags top or bottom when the full orbit reach (180 in the example) would cross
    // that edge; the pass further down narrows this to the diag distance (142).
    if ((partCenterX + bitSize) > y) {
      top = true;
      bottom = false;
    } else {
      top = false;
      bottom = (partCenterX + bitSize) > (controllerView.getHeight() - y);
    }

    // Left or right is flagged when the diagonal reach would cross that side.
    if (diag > x) {
      left = true;
      right = false;
    } else {
      left = false;
      right = diag > (controllerView.getWidth() - x);
    }

    // Narrowing means a point 150 from the top counts as neither top nor bottom and gets a side
    // layout or the default one.
    if (top || bottom) {
      top = top && diag > y;
      bottom = bottom && diag > (controllerView.getHeight() - y);
    }

    // Codes: 1 fans the buttons upward and is also the default, 2 downward, 3 to the left, 4 to
    // the right; corners are 7 top right, 8 top left, 5 bottom right, 6 bottom left. E.g. x 500, y
    // 100 in a 1000-wide view flags only top, giving 2.
    if (top) return right ? 7 : (left ? 8 : 2);
    else if (bottom) return right ? 5 : (left ? 6 : 1);
    else return right ? 3 : (left ? 4 : 1);
  }

  /**
   * Inclusive test against the rectangle grown by padding on every side, so a touch up to one
   * padding outside an icon still hits it.
   */
  private boolean isTouchInside(float touchX, float touchY, Rect target, int padding) {
    return touchX >= target.left - padding && touchX <= target.right + padding
        && touchY >= target.top - padding && touchY <= target.bottom + padding;
  }

  /**
   * y subtracts the sine because screen y grows downward, so angles run counter-clockwise on
   * screen: angle π/2 with radius 128 lands 128 straight above the origin.
   */
  private PointF getPointOnCircle(float originX, float originY, double radius, double angle) {
    PointF targetPoint = new PointF();
    targetPoint.x = (float) (originX + radius * Math.cos(angle));
    targetPoint.y = (float) (originY - radius * Math.sin(angle));
    return targetPoint;
  }

  // Hook methods called by Animator (do not remove)
  @Keep
  private void setAlphaNextActivated(int alpha) {
    // ObjectAnimator finds this setter by reflection from the property name alphaNextActivated, so
    // these names and the strings in startStateAnimations must stay in step. Equal values skip the
    // redraw request.
    if (nextAlpha == alpha) return;
    nextAlpha = alpha;
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  @Keep
  private void setAlphaPlayPauseActivated(int alpha) {
    if (playPauseAlpha == alpha) return;
    playPauseAlpha = alpha;
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  @Keep
  private void setAlphaPreviousActivated(int alpha) {
    if (previousAlpha == alpha) return;
    previousAlpha = alpha;
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  @Keep
  private void setIconAlpha(float progress) {
    // Progress comes from the show spring, nominally 0 to 1; min caps values above 1 at 255. At
    // 0.5, icons and words get alpha 127.
    int alpha = Math.min(255, (int) (progress * 255));
    skipPreviousIcon.setAlpha(alpha);
    skipNextIcon.setAlpha(alpha);
    playIcon.setAlpha(alpha);
    pauseIcon.setAlpha(alpha);
    wordPaint.setAlpha(alpha);
    wordOutlinePaint.setAlpha(alpha);
    // The circle fades relative to its resource alpha: a base of 128 at progress 0.5 gives 64.
    circlePaint.setAlpha((int) (baseCircleAlpha * progress));
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  @Keep
  private void setPauseSize(int size) {
    if (pauseSize == size) return;
    pauseSize = size;
    // Pause takes the play icon's bounds, so the two stay interchangeable when the playing flag
    // flips.
    setIconBounds(playIcon, playPausePosition, pauseSize);
    pauseIcon.setBounds(playIcon.getBounds());
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  @Keep
  private void setSkipNextSize(int size) {
    if (skipNextSize == size) return;
    skipNextSize = size;
    setIconBounds(skipNextIcon, skipNextPosition, skipNextSize);
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  @Keep
  private void setSkipPreviousSize(int size) {
    if (skipPreviousSize == size) return;
    skipPreviousSize = size;
    setIconBounds(skipPreviousIcon, skipPreviousPosition, skipPreviousSize);
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  /**
   * Sets only the targets; icons reach them when setIconPosition is next called with 1. For case
   * 1: play or pause straight above, previous at 3π/4 (up-left), next at π/4 (up-right).
   */
  private void layoutIcons() {
    int location = getControllerLocation(controllerX, controllerY);
    Logger.log("SlideShowControllerView-ButtonRenderer", "controller location: %d", location);

    switch (location) {
      case 1:
        playPauseTarget.set(controllerX, controllerY - orbitRadius);
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                3 * Math.PI / 4));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                Math.PI / 4));
        break;
      case 2:
        playPauseTarget.set(controllerX, controllerY + orbitRadius);
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                5 * Math.PI / 4));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                7 * Math.PI / 4));
        break;
      case 3:
        playPauseTarget.set(controllerX - orbitRadius, controllerY);
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                5 * Math.PI / 4));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                3 * Math.PI / 4));
        break;
      case 4:
        playPauseTarget.set(controllerX + orbitRadius, controllerY);
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                Math.PI / 4));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                -Math.PI / 4));
        break;
      case 5:
        playPauseTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                2.356194490192345));
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                2.9321531433504737));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                1.7802358370342162));
        break;
      case 6:
        playPauseTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                0.7853981633974483));
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                1.361356816555577));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                0.20943951023931953));
        break;
      case 7:
        playPauseTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                3.9269908169872414));
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                3.3510321638291125));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                4.50294947014537));
        break;
      case 8:
        playPauseTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                5.497787143782138));
        skipPreviousTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                4.9218284906240095));
        skipNextTarget.set(getPointOnCircle(controllerX, controllerY, orbitRadius,
                6.073745796940266));
        break;
    }
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  // Centers the icon on the point; a grown icon extends upwards by its extra size
  private void setIconBounds(Drawable drawable, PointF offset, int size) {
    // At point (100, 200), size 32 gives 84..116 by 184..216, while size 40 gives 80..120 by
    // 172..212.
    int left = (int) (offset.x - (size >> 1));
    int top = (int) (offset.y - (size >> 1)) - (size - defaultIconSize);
    drawable.setBounds(left, top, left + size, size + top);
  }

  private void interpolatePoint(PointF point, float originX, float targetX,
                                float originY, float targetY, float progress) {
    // Linear: progress 0 gives the controller point, 1 the target, 0.5 the midpoint.
    point.x = originX + (targetX - originX) * progress;
    point.y = originY + (targetY - originY) * progress;
  }

  private void animateSkipNext(float progress) {
    interpolatePoint(skipNextPosition, controllerX, skipNextTarget.x,
            controllerY, skipNextTarget.y, progress);
    setIconBounds(skipNextIcon, skipNextPosition, skipNextSize);
  }

  private void animatePlayPause(float progress) {
    interpolatePoint(playPausePosition, controllerX, playPauseTarget.x,
            controllerY, playPauseTarget.y, progress);
    setIconBounds(playIcon, playPausePosition, pauseSize);
    pauseIcon.setBounds(playIcon.getBounds());
  }

  private void animateSkipPrevious(float progress) {
    interpolatePoint(skipPreviousPosition, controllerX, skipPreviousTarget.x,
            controllerY, skipPreviousTarget.y, progress);
    setIconBounds(skipPreviousIcon, skipPreviousPosition, skipPreviousSize);
  }

  /**
   * Each animation starts from the current value, so a button that loses hover midway shrinks and
   * fades from where it was.
   */
  private void startStateAnimations() {
    animateAlpha("alphaPreviousActivated", previousAlpha, previousActive);
    animateSize("skipPreviousSize", skipPreviousSize, previousActive);

    animateAlpha("alphaNextActivated", nextAlpha, nextActive);
    animateSize("skipNextSize", skipNextSize, nextActive);

    animateAlpha("alphaPlayPauseActivated", playPauseAlpha, playPauseActive);
    animateSize("pauseSize", pauseSize, playPauseActive);
  }

  private void animateAlpha(String property, int from, boolean active) {
    ObjectAnimator prev = animators.get(property);
    // Cancel the running animator first so two of them never drive the same setter.
    if (prev != null) prev.cancel();

    ObjectAnimator animator = ObjectAnimator.ofInt(this, property, from, active ? 255 : 0);
    animators.put(property, animator);
    // Highlights fade in over 300 ms and out over 200 ms.
    animator.setDuration(active ? 300 : 200);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.start();
  }

  private void animateSize(String property, int fromSize, boolean active) {
    ObjectAnimator prev = animators.get(property);
    if (prev != null) prev.cancel();

    ObjectAnimator animator = ObjectAnimator.ofInt(this, property, fromSize,
            active ? activeIconSize : defaultIconSize);
    animators.put(property, animator);
    animator.setDuration(200);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.start();
  }

  private void updateTouchState(float x, float y) {
    // Checked in order previous, next, play or pause; where padded areas overlap, the earlier one
    // wins. playIcon bounds also cover the pause icon.
    if (isTouchInside(x, y, skipPreviousIcon.getBounds(), basePadding)) {
      updateActiveStates(true, false, false);
    } else if (isTouchInside(x, y, skipNextIcon.getBounds(), basePadding)) {
      updateActiveStates(false, true, false);
    } else if (isTouchInside(x, y, playIcon.getBounds(), basePadding)) {
      updateActiveStates(false, false, true);
    } else {
      updateActiveStates(false, false, false);
    }
  }

  private void updateActiveStates(boolean previous, boolean next, boolean playPause) {
    // Animations restart only on a real change, so repeated move events over the same button leave
    // them running.
    boolean changed = false;

    if (previous != previousActive) {
      previousActive = previous;
      changed = true;
    }
    if (next != nextActive) {
      nextActive = next;
      changed = true;
    }
    if (playPause != playPauseActive) {
      playPauseActive = playPause;
      changed = true;
    }

    if (changed) startStateAnimations();
  }

  private void drawIcon(Canvas canvas, Drawable icon, String word) {
    Rect bounds = icon.getBounds();
    // Circle radius is padding plus half the icon width: 16 + 16 = 32 for a default icon, larger
    // for a grown one.
    int radius = basePadding + (bounds.width() >> 1);

    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, circlePaint);
    // The highlight circle is drawn over the base circle with the alpha that draw set for this
    // button.
    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, highlightPaint);
    icon.draw(canvas);
    // The word's baseline sits one text size below the circle's bottom; outline first, fill on
    // top.
    float wordY = bounds.centerY() + radius + wordPaint.getTextSize();
    canvas.drawText(word, bounds.centerX(), wordY, wordOutlinePaint);
    canvas.drawText(word, bounds.centerX(), wordY, wordPaint);
  }

  void showWithAnimation(Runnable onComplete) {
    // reset collapses all icons onto the controller point at alpha 0 before the new spring starts.
    reset();
    if (springSystem == null) springSystem = SpringSystem.create();
    spring = springSystem.createSpring();
    spring.addListener(new SimpleSpringListener() {
      @Override
      public void onSpringAtRest(Spring spring) {
        super.onSpringAtRest(spring);
        // The callback runs before ready is set; hover is then computed at the controller point,
        // so a button lying there is highlighted at once.
        if (onComplete != null) onComplete.run();
        ready = true;
        updateTouchState(controllerX, controllerY);
        ViewCompat.postInvalidateOnAnimation(controllerView);
      }

      @Override
      public void onSpringUpdate(Spring spring) {
        float value = (float) spring.getCurrentValue();
        setIconAlpha(value);
        setIconPosition(value);
      }
    });
    // A new spring starts at 0, so this end value animates progress from 0 to 1 through
    // onSpringUpdate.
    spring.setEndValue(1);
  }

  void draw(Canvas canvas) {
    // highlightPaint is shared, so its alpha is set right before each button.
    highlightPaint.setAlpha(previousAlpha);
    drawIcon(canvas, skipPreviousIcon, previousWord);

    highlightPaint.setAlpha(nextAlpha);
    drawIcon(canvas, skipNextIcon, nextWord);

    highlightPaint.setAlpha(playPauseAlpha);
    // The playing flag only picks which icon and word are drawn; both share bounds.
    if (playing) drawIcon(canvas, pauseIcon, pauseWord);
    else drawIcon(canvas, playIcon, playWord);
  }

  /**
   * Codes: 0 none, 1 play or pause, 2 next, 3 previous, matching setActiveState; next wins if
   * several flags are set.
   */
  int getActiveState() {
    if (nextActive) return 2;
    if (playPauseActive) return 1;
    if (previousActive) return 3;
    return 0;
  }

  boolean isPlaying() {
    return playing;
  }

  /**
   * Recomputes targets, since edge detection depends on the view's size, then re-applies bounds at
   * the current positions and sizes.
   */
  void layout(int l, int t, int r, int b) {
    layoutIcons();
    setIconBounds(playIcon, playPausePosition, pauseSize);
    pauseIcon.setBounds(playIcon.getBounds());
    setIconBounds(skipPreviousIcon, skipPreviousPosition, skipPreviousSize);
    setIconBounds(skipNextIcon, skipNextPosition, skipNextSize);
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  /**
   * Called with the spring value while showing and with 0 by reset; moves all three icons the same
   * fraction along their paths.
   */
  @Keep
  void setIconPosition(float position) {
    animatePlayPause(position);
    animateSkipPrevious(position);
    animateSkipNext(position);
    ViewCompat.postInvalidateOnAnimation(controllerView);
  }

  void reset() {
    // Destroying the old spring stops its listener from moving icons or running the completion
    // callback.
    if (spring != null) {
      spring.destroy();
      spring = null;
    }
    ready = false;
    playPauseActive = false;
    previousActive = false;
    nextActive = false;

    highlightPaint.setAlpha(0);
    setIconAlpha(0);
    nextAlpha = 0;
    playPauseAlpha = 0;
    previousAlpha = 0;
    // Sizes are set directly, without animators, and setIconPosition(0) stacks all icons on the
    // controller point.
    skipPreviousSize = skipNextSize = pauseSize = defaultIconSize;
    setIconPosition(0);
  }

  /**
   * Sets hover flags without starting animations or redrawing; any code other than 1 to 3 clears
   * all three.
   */
  void setActiveState(int state) {
    playPauseActive = false;
    previousActive = false;
    nextActive = false;

    switch (state) {
      case 1:
        playPauseActive = true;
        break;
      case 2:
        nextActive = true;
        break;
      case 3:
        previousActive = true;
        break;
    }
  }

  void setPlaying(boolean playing) {
    this.playing = playing;
  }

  /**
   * Targets change immediately; icons move to them on the next setIconPosition call.
   */
  void setControllerPosition(float x, float y) {
    this.controllerX = x;
    this.controllerY = y;
    layoutIcons();
  }

  void handleDrag(float x, float y) {
    // Drags before the show spring settles are ignored.
    if (ready) updateTouchState(x, y);
  }
}
