/*
 * Robolectric tests for the paths that start and stop the app on its own: schedule alarms, boot,
 * charger events and crash relaunch. A schedule saved through Settings2 is armed by
 * ScheduleManager. The armed PendingIntents are read back from the shadow AlarmManager and handed
 * to the receivers directly. Each launch is followed from the splash intent into a real home
 * activity, and the home controllers are collected so tearDown can close them. setUp puts the
 * lifecycle monitor in the background and grants exact alarms and overlay drawing before every
 * test. The tests check intent extras, toasts, logs, dialogs and stored settings.
 */
package com.bo.fotoo.ui.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.home.FTHomeActivity;
import com.bo.fotoo.ui.home.FTScheduleFailureDialog;
import com.bo.fotoo.ui.service.OreoForegroundService;
import com.bo.fotoo.ui.settings.schedule.FTAlarmReceiver;
import com.bo.fotoo.ui.settings.schedule.ScheduleManager;
import com.bo.fotoo.ui.splash.FTSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alarm.AppLifeCycleMonitor;
import app.crash.CrashHandler;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleInfo;
import app.schedule.ScheduleSettings;
import app.schedule.StartSchedule;
import app.settings.Settings2;

/** The app starting and stopping itself: schedule alarms, boot, power sync, crash recovery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAndAlarmTest {
    /**
     * The Robolectric application, used as the context for every receiver, manager and settings
     * call here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Home controllers built by launch(); tearDown walks this list, and the first test reaches its
     * home activity as started.get(0).
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Shadow of the app's AlarmManager, fetched again in every setUp; armed() and the crash test
     * read scheduled alarms through it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // activities other tests left started would count as the app being in front
        ReflectionHelpers.setField(AppLifeCycleMonitor.getInstance(), "foregroundCount", 0);
        // Zeroing the counter alone would skip the monitor's background callback, so it is invoked
        // as well, leaving each test to start as if the app had just gone to the background.
        ReflectionHelpers.callInstanceMethod(AppLifeCycleMonitor.getInstance(), "onAppEnterBackground",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, app));
        // Both grants are set before each test so scheduling and launching run with these
        // permissions held.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowSettings.setCanDrawOverlays(true);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        // Each home activity is taken down in lifecycle order, so none stays started into the next
        // test and counts as the app being in front.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // The crash test raises the count to 1 and asserts that exact value, so it goes back to 0
        // after every test.
        CrashHandler.Companion.setCrashCount(0);
    }

    /** An everyday schedule starting and stopping 2 minutes ago: its alarms are for tomorrow. */
    private ScheduleEntry saveSchedule(long enableTime) {
        // Example: at 09:00 both start and stop become 08:58 every day; today's 08:58 has passed,
        // so the next trigger is tomorrow at 08:58, about 23h58m away.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -2);
        ScheduleEntry entry = new ScheduleEntry();
        // The fixed id is how tests read the entry back through Settings2.getSchedule("s1").
        entry.id = "s1";
        entry.enabled = true;
        // Callers pass the current time, or two days back for the missed-schedule test.
        entry.enableTime = enableTime;
        entry.startSchedule = new StartSchedule();
        entry.stopSchedule = new ScheduleInfo();
        for (ScheduleInfo info : new ScheduleInfo[]{entry.startSchedule, entry.stopSchedule}) {
            info.hour = past.get(Calendar.HOUR_OF_DAY);
            info.minute = past.get(Calendar.MINUTE);
            info.repeat = ScheduleInfo.REPEAT_EVERYDAY;
        }
        Settings2.saveSchedule(entry);
        return entry;
    }

    /**
     * Returns the saved intent of the first scheduled alarm whose action contains the given text,
     * or null if there is none; on a match it also asserts that the alarm is set for the next day.
     */
    private Intent armed(String action) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The null check lets alarms whose intent has no action be skipped without throwing.
            if (intent.getAction() != null && intent.getAction().contains(action)) {
                // 23 * 3600_000 ms is 82,800,000 ms (23 hours). With schedule times 2 minutes in
                // the past, a correct alarm is about 23h58m out, while one left on today's passed
                // time would fail this bound.
                assertTrue("armed for the next day", alarm.triggerAtTime > System.currentTimeMillis() + 23 * 3600_000L);
                return intent;
            }
        }
        return null;
    }

    /** Follows the started splash into the home screen. */
    private Activity launch(Intent splashIntent) {
        // The intent must target the splash. The splash is then set up, and the intent it starts
        // becomes the home activity's launch intent, which carries the splash's extras onward.
        assertEquals(FTSplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(FTSplashActivity.class, splashIntent).setup().get();
        ActivityController<FTHomeActivity> home =
                Robolectric.buildActivity(FTHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Only the home controller is tracked for teardown; the splash controller is not kept.
        started.add(home);
        return home.get();
    }

    @Test
    public void theStartAlarmOpensTheHomeScreenAndArmsTheNextDayAndTheStopAlarmClosesIt() {
        ScheduleEntry entry = saveSchedule(System.currentTimeMillis());
        ScheduleManager.INSTANCE.scheduleEntry(app, entry);
        // Both intents are captured now so they can be delivered to the receiver later as if the
        // alarms had fired.
        Intent on = armed("ALARM_ON");
        Intent off = armed("ALARM_OFF");

        // With every alarm cancelled, the armed() calls after onReceive can only find alarms the
        // receiver armed again itself.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            app.getSystemService(AlarmManager.class).cancel(alarm.operation); // a fired alarm is gone
        }
        new FTAlarmReceiver().onReceive(app, on);
        // Firing the start alarm must re-arm both alarms for the next day and stamp the entry's
        // last run time.
        assertTrue(armed("ALARM_ON") != null && armed("ALARM_OFF") != null);
        assertTrue(Settings2.getSchedule("s1").lastRunTime > 0);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertTrue(splash.getBooleanExtra("EXTRA_ALARM_START", false));
        Activity activity = launch(splash);
        assertEquals(app.getString(R.string.alarmStart), ShadowToast.getTextOfLatestToast());

        new FTAlarmReceiver().onReceive(app, off);
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertTrue(stop.getBooleanExtra("EXTRA_ALARM_STOP", false));
        Activity splashStop = Robolectric.buildActivity(FTSplashActivity.class, stop).setup().get();
        // started.get(0) is the home controller from launch(). The splash built for the stop
        // intent forwards to home, and that intent is delivered through newIntent to the running
        // activity, which is then expected to be finishing.
        started.get(0).newIntent(shadowOf(splashStop).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.alarmStop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootReArmsSchedulesLaunchesAndStartsPowerSyncWhoseChargerEventsStartAndStopTheApp() {
        saveSchedule(System.currentTimeMillis());
        // Launch on boot is enabled and power sync is stored as the string "3", as the preference
        // keeps it.
        Settings2.getPrefs().edit().putBoolean("launch_on_boot", true).putString("power_sync", "3").commit();

        // The boot broadcast is handed straight to the receiver. The test expects it to re-arm the
        // saved schedule, start the splash with the boot extra and start the foreground service.
        new FTSystemEventBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(armed("ALARM_ON") != null && armed("ALARM_OFF") != null);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("EXTRA_LAUNCH_ON_BOOT", false));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OreoForegroundService.class.getName(), service.getComponent().getClassName());

        // The service is only created from its start intent. Charger broadcasts are then sent
        // through the app, and the main looper is idled so they are delivered before the started
        // activity is checked.
        ServiceController<OreoForegroundService> controller =
                Robolectric.buildService(OreoForegroundService.class, service).create();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("EXTRA_POWER_SYNC_START", false));

        // A plain started activity makes the app count as in front, the state in which the
        // disconnect is expected to ask for a stop.
        started.add(Robolectric.buildActivity(Activity.class).setup()); // the app in front
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("EXTRA_POWER_SYNC_STOP", false));
        controller.destroy();
    }

    @Test
    public void aChargerPluggedInDuringActiveHoursThatCrossMidnightStartsTheApp() {
        // from an hour ahead to half an hour ahead: the hours started yesterday and hold now
        ScheduleSettings hours = new ScheduleSettings();
        hours.start = new ScheduleInfo();
        hours.stop = new ScheduleInfo();
        // Example: at 22:45, stop is 23:15 and start is 23:45. Start is later than stop, so the
        // hours run from 23:45 yesterday to 23:15 today, and 22:45 falls inside. Near midnight
        // both values roll over the same way.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, 30);
        hours.stop.hour = time.get(Calendar.HOUR_OF_DAY);
        hours.stop.minute = time.get(Calendar.MINUTE);
        time.add(Calendar.MINUTE, 30);
        hours.start.hour = time.get(Calendar.HOUR_OF_DAY);
        hours.start.minute = time.get(Calendar.MINUTE);
        Settings2.setChargingActiveHoursInfo(hours);
        Settings2.getPrefs().edit().putBoolean("charging_active_hours", true).putString("power_sync", "1").commit();

        // The connect event goes straight to the charging receiver with active hours turned on.
        // Idling the main looper lets any posted launch run before it is read.
        new FTChargingBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertTrue(launched != null && launched.getBooleanExtra("EXTRA_POWER_SYNC_START", false));
    }

    @Test
    public void anOutOfMemoryCrashOnTheHomeScreenSchedulesARelaunchThatLogsTheRecovery() {
        launch(new Intent(app, FTSplashActivity.class));
        // The test expects the launched app to have installed CrashHandler as the default handler,
        // and the cast-free checks below depend on that.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // The OutOfMemoryError arrives as the cause of a RuntimeException, so the handler has to
        // look through the cause chain to see it.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException(new OutOfMemoryError()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The relaunch is expected as an alarm whose PendingIntent opens an activity and carries a
        // recovery count of 1.
        ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertTrue(shadowOf(restart.operation).isActivityIntent());
        Intent relaunch = shadowOf(restart.operation).getSavedIntent();
        assertEquals(1, relaunch.getIntExtra("EXTRA_RECOVERY_COUNT", 0));

        // Logs are cleared so the search below sees only logs written during the relaunch.
        ShadowLog.clear();
        launch(relaunch);
        assertEquals(1, CrashHandler.Companion.getCrashCount());
        assertTrue(ShadowLog.getLogsForTag("FTHomeActivity").stream()
                .anyMatch(log -> log.msg.contains("Recovered from crash")));
    }

    @Test
    public void aMissedScheduleShowsTheFailureDialogAfterThreeSecondsAndItsNeverAgainIsStored() throws Exception {
        // The entry is enabled two days back and saveSchedule sets no last run time, so daily
        // start times passed since enabling have no recorded run.
        saveSchedule(System.currentTimeMillis() - 2 * 86400_000L);
        long start = System.currentTimeMillis();
        launch(new Intent(app, FTSplashActivity.class));

        Dialog dialog = null;
        // Polls in wall-clock time for up to 10 s, sleeping 100 ms and idling the main looper each
        // round, because the 3000 ms check below measures real elapsed time.
        for (long end = System.currentTimeMillis() + 10_000; dialog == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof FTScheduleFailureDialog);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // Ticking "do not show again" must store the never-show preference and give the entry a
        // nonzero report time.
        dialog.findViewById(R.id.ft_cb_do_not_show_again).performClick();
        assertTrue(Settings2.getPrefs().getBoolean("schedules_fail_dialog_never_show", false));
        assertFalse(Settings2.getSchedule("s1").reportTime == 0);
    }
}
