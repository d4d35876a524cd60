// Stand-in for the Flutter engine library io.flutter (not served by any registry here): a plain
// stand-in. It only shows a Flutter UI slot (an empty FrameLayout); the store UI itself is a Dart
// module that is not in this repo. Like the real one it refuses to start without a cached engine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {

    /** Starts a builder for an Intent that opens this activity on the engine cached under engineId. */
    public static CachedEngineIntentBuilder withCachedEngine(String engineId) {
        return new CachedEngineIntentBuilder(engineId);
    }

    public static class CachedEngineIntentBuilder {
        private final String engineId;
        private FlutterActivityLaunchConfigs.BackgroundMode backgroundMode =
                FlutterActivityLaunchConfigs.BackgroundMode.opaque;

        CachedEngineIntentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineIntentBuilder backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        /** An explicit Intent for FlutterActivity carrying the engine id and background mode. */
        public Intent build(Context context) {
            return new Intent(context, FlutterActivity.class)
                    .putExtra(FlutterActivityLaunchConfigs.EXTRA_CACHED_ENGINE_ID, engineId)
                    .putExtra(FlutterActivityLaunchConfigs.EXTRA_BACKGROUND_MODE, backgroundMode.name());
        }
    }

    /**
     * @throws IllegalStateException if the Intent names no engine id or one that is not in
     *                               FlutterEngineCache
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(FlutterActivityLaunchConfigs.EXTRA_CACHED_ENGINE_ID);
        if (engineId == null || !FlutterEngineCache.getInstance().contains(engineId)) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the "
                    + "FlutterEngineCache: '" + engineId + "'");
        }
        String mode = getIntent().getStringExtra(FlutterActivityLaunchConfigs.EXTRA_BACKGROUND_MODE);
        if (FlutterActivityLaunchConfigs.BackgroundMode.transparent.name().equals(mode)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(new FrameLayout(this));
    }
}
