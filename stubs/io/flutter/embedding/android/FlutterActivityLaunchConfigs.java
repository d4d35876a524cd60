// Stand-in for the Flutter engine library io.flutter (not served by any registry here): the
// launch options of FlutterActivity and the Intent extra keys that carry them.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    /** Intent extra: id of the engine in FlutterEngineCache (String). */
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    /** Intent extra: BackgroundMode name (String, "opaque" or "transparent"). */
    public static final String EXTRA_BACKGROUND_MODE = "background_mode";

    /** Whether the activity's window is opaque or lets the activity below show through. */
    public enum BackgroundMode {
        opaque,
        transparent
    }

    private FlutterActivityLaunchConfigs() {
    }
}
