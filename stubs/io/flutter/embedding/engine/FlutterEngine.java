// Stand-in for the Flutter engine library io.flutter (not served by any registry here): a plain
// stand-in. A real engine runs a Dart module; this one only holds the application context, so
// it can be created and cached the way the app does at start.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {
    private final Context context;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
