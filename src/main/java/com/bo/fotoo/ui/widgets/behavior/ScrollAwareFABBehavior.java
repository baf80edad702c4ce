/*
 * Hides a floating action button while nested content scrolls down and shows it again on scroll
 * up, switching every view that depends on the button in CoordinatorLayout along with it.
 * onStartNestedScroll claims vertical scrolls so that CoordinatorLayout delivers the later
 * onNestedScroll calls. onNestedScroll then picks hide or show from the sign of the consumed
 * vertical distance and the button's current visibility.
 */
package com.bo.fotoo.ui.widgets.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
  public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    super();
  }

  /*
   * Hides the button while scrolling down and shows it again while scrolling up.
   */
  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    // Positive dyConsumed means the content moved toward its end; the second branch tests for not
    // VISIBLE so the INVISIBLE state set below counts as hidden.
    if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
      child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onHidden(FloatingActionButton fab) {
          super.onHidden(fab);
          // hide() ends in GONE, and CoordinatorLayout skips GONE children when dispatching nested
          // scrolls, so INVISIBLE keeps this behavior receiving the scroll-up that shows the
          // button again.
          fab.setVisibility(View.INVISIBLE);
          setWordsVisibility(coordinatorLayout, fab, View.INVISIBLE);
        }
      });
    } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
      child.show();
      setWordsVisibility(coordinatorLayout, child, View.VISIBLE);
    }
  }

  /** The button's word is anchored to it, so it is among the button's dependents; it hides and shows with the button. */
  private static void setWordsVisibility(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, int visibility) {
    for (View word : coordinatorLayout.getDependents(fab)) {
      word.setVisibility(visibility);
    }
  }

  /**
   * Returning true is what subscribes the button to this scroll; an axes value carrying horizontal
   * bits as well as vertical is left to the superclass.
   */
  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
    return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL ||
        super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
  }
}
