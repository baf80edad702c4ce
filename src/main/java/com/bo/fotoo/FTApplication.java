/*
 * Initialises app-wide singletons with the application context in onCreate, which runs before any
 * activity, service or receiver of the process is created.
 */
package com.bo.fotoo;

import android.app.Application;

import app.alarm.AppLifeCycleMonitor;
import app.alarm.NetworkUtils;
import app.crash.CrashHandler;
import app.photo.PhotoStore;
import app.photo2.PhotoEngine;
import app.settings.FeatureGate;
import app.settings.Settings2;
import app.storage.AppDirs;

/**
 * Starts the stores every screen, service and receiver reads, before any of them runs.
 */
public class FTApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Settings2.init(this);
        FeatureGate.init(this);
        AppDirs.init(this);
        NetworkUtils.init(this);
        PhotoStore.initialize(this);
        PhotoEngine.init(this);
        registerActivityLifecycleCallbacks(AppLifeCycleMonitor.getInstance());
        // The current default handler is read and handed to the new CrashHandler before the
        // CrashHandler replaces it, so the earlier handler stays reachable from it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
