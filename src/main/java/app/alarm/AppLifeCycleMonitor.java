/*
 * Tracks whether any activity or dream is visible by keeping one shared counter that the activity
 * start/stop callbacks and the dream attach/detach methods raise and lower. The step from 0 to 1
 * enters the foreground and the step back to 0 enters the background. Entering the foreground
 * stamps a session start and posts a checkpoint every five minutes on the main looper, which adds
 * the elapsed time through FeatureGate.addSessionTime. Entering the background flushes the rest
 * and stops tracking. Static subjects replay the latest foreground flag and resumed activity class
 * to new subscribers.
 */
package app.alarm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.dreams.DreamService;

import androidx.annotation.NonNull;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import app.settings.FeatureGate;
import app.settings.Settings2;

import logging.Logger;

public class AppLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
  /**
   * Seeded with false by the constructor, so a subscriber gets a value at once after the instance
   * exists.
   */
  private static final BehaviorSubject<Boolean> foregroundSubject = BehaviorSubject.create();
  /**
   * Holds null whenever no tracked activity is resumed.
   */
  private static final BehaviorSubject<Class<? extends Activity>> activitySubject = BehaviorSubject.create();

  public static Observable<Class<? extends Activity>> getActivityClassStream() {
    return activitySubject;
  }

  public static Observable<Boolean> getForegroundStream() {
    return foregroundSubject.asObservable();
  }

  public static AppLifeCycleMonitor getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Shared by activities and dreams, so an attached dream alone keeps the app in the foreground.
   */
  private int foregroundCount;
  /**
   * 0 means not tracking; otherwise the start of the stretch not yet added, moved forward at each
   * checkpoint.
   */
  private long sessionStartTime;

  private Class<? extends Activity> currentActivityClass;

  private void onAppEnterBackground(Context context) {
    Logger.log("AppLifeCycleMonitor", "onAppEnterBackground");
    foregroundSubject.onNext(false);
    // Cancelling first keeps a pending checkpoint from adding time after the final flush.
    handler.removeCallbacks(checkpointRunnable);
    updateSessionTime();
    // With the start at 0, a checkpoint that still runs does nothing and does not reschedule.
    sessionStartTime = 0;
    Logger.log("AppLifeCycleMonitor", "stop tracking session time");
  }

  private void onAppEnterForeground(Context context) {
    Logger.log("AppLifeCycleMonitor", "onAppEnterForeground");
    foregroundSubject.onNext(true);
    // Clears any earlier post so only one five-minute chain runs.
    handler.removeCallbacks(checkpointRunnable);
    sessionStartTime = System.currentTimeMillis();
    Logger.log("AppLifeCycleMonitor", "start tracking session time: start=%d", sessionStartTime);
    scheduleCheckpoint();

    final long lastEnter = Settings2.getPrefs().getLong("last_enter_app", 0);
    final long now = System.currentTimeMillis();
    // Counts an entry only if none is stored or 7,200,000 ms (two hours) have passed; an uncounted
    // return leaves last_enter_app unchanged, so the window runs from the last counted entry.
    if (lastEnter <= 0 || now - lastEnter >= 2 * 60 * 60 * 1000) {
      final int increment = Settings2.getPrefs().getInt("enter_app_count", 0) + 1;
      Settings2.getPrefs().edit()
          .putInt("enter_app_count", increment)
          .putLong("last_enter_app", now)
          .apply();
    }
  }

  /**
   * Adds the time since the start, then moves the start to now so no stretch is counted twice;
   * e.g. start 0, checkpoint at 300,000 adds 300,000 and sets start 300,000. A non-positive gap is
   * not added, but the start still resets.
   */
  private void updateSessionTime() {
    if (sessionStartTime > 0) {
      final long now = System.currentTimeMillis();
      final long increment = now - sessionStartTime;
      if (increment > 0) {
        final long adjustedIncrement = FeatureGate.addSessionTime(increment);
        Logger.log("AppLifeCycleMonitor", "increment session time by %dms, total %dms", increment, adjustedIncrement);
      }
      sessionStartTime = now;
    }
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Reposts the checkpoint 300,000 ms (five minutes) from now, dropping any earlier post.
   */
  private void scheduleCheckpoint() {
    handler.removeCallbacks(checkpointRunnable);
    handler.postDelayed(checkpointRunnable, 5 * 60 * 1000);
  }

  private final Runnable checkpointRunnable = new Runnable() {
    @Override public void run() {
      Logger.log("AppLifeCycleMonitor", "session time checkpoint: start=%d", sessionStartTime);
      if (sessionStartTime > 0) {
        updateSessionTime();
        scheduleCheckpoint();
      }
    }
  };

  /**
   * Created only by InstanceHolder, on the first getInstance call.
   */
  private AppLifeCycleMonitor() {
    foregroundSubject.onNext(false);
    activitySubject.onNext(null);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    foregroundCount++;
    Logger.log("AppLifeCycleMonitor", activity.getClass().getSimpleName() + " " + "onActivityStarted (foreground count: " + foregroundCount + ")");
    // Only the first start counts; switching from A to B starts B before A stops, so the count
    // goes 1, 2, 1 and never hits 0.
    if (foregroundCount == 1) {
      onAppEnterForeground(activity.getApplicationContext());
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Compares classes, so resuming another instance of the same class emits nothing.
    if (currentActivityClass != activity.getClass()) {
      currentActivityClass = activity.getClass();
      activitySubject.onNext(currentActivityClass);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Clears only when the paused class is the current one, so a late pause of an older class
    // leaves a newer value intact.
    if (currentActivityClass == activity.getClass()) {
      currentActivityClass = null;
      activitySubject.onNext(null);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    foregroundCount--;
    Logger.log("AppLifeCycleMonitor", activity.getClass().getSimpleName() + " " + "onActivityStopped (foreground count: " + foregroundCount + ")");
    if (foregroundCount == 0) {
      onAppEnterBackground(activity.getApplicationContext());
    }
  }

  @Override
  public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  public void onDreamAttached(DreamService dream) {
    foregroundCount++;
    Logger.log("AppLifeCycleMonitor", dream.getClass().getSimpleName() + " " + "onDreamServiceAttachedToWindow (foreground count: " + foregroundCount + ")");
    if (foregroundCount == 1) {
      onAppEnterForeground(dream.getApplicationContext());
    }
  }

  public void onDreamDetached(DreamService dream) {
    foregroundCount--;
    Logger.log("AppLifeCycleMonitor", dream.getClass().getSimpleName() + " " + "onDreamServiceDetachedFromWindow (foreground count: " + foregroundCount + ")");
    if (foregroundCount == 0) {
      onAppEnterBackground(dream.getApplicationContext());
    }
  }

  /**
   * Runs on the caller's thread: flushes time and restarts the five-minute delay, or does nothing
   * when no session is tracked.
   */
  public void checkpoint() {
    checkpointRunnable.run();
  }

  static class InstanceHolder {
    static final AppLifeCycleMonitor INSTANCE = new AppLifeCycleMonitor();
  }
}
