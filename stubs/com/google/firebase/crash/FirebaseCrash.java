// Stand-in for the crash-reporting service library com.google.firebase.crash (not served by any
// registry here): a plain stand-in. Instead of sending a report it logs it with its stack trace.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /** Logs the throwable at error level under TAG, with its stack trace. */
    public static void report(Throwable throwable) {
        Log.e(TAG, "Crash report: " + throwable, throwable);
    }
}
