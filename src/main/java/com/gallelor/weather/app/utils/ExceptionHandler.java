package com.gallelor.weather.app.utils;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // This only reports and logs, and no previously installed handler is called afterwards.
        FirebaseCrash.report(e);
        Log.d(TAG, "uncaughtException: ");
    }
}
