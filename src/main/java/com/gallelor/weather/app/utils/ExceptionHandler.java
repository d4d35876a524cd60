package com.gallelor.weather.app.utils;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    // The handler installed before this one, which ends the process.
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Reports and logs, then hands on to the previously installed handler.
        FirebaseCrash.report(e);
        Log.d(TAG, "uncaughtException: ");
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
