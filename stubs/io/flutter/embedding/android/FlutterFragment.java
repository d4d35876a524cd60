// Stand-in for the Flutter engine library io.flutter (not served by any registry here): a plain
// stand-in. Its view is an empty FrameLayout (the Flutter UI slot; the store UI itself is a Dart
// module that is not in this repo). Like the real one it refuses to attach without a cached engine.
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    /** Argument: id of the engine in FlutterEngineCache (String). */
    public static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    /** Argument: TransparencyMode name (String). */
    public static final String ARG_TRANSPARENCY_MODE = "transparency_mode";
    /** Argument: whether the engine is attached to the host activity (boolean). */
    public static final String ARG_ATTACH_ENGINE_TO_ACTIVITY = "attach_engine_to_activity";

    /** Starts a builder for a fragment shown on the engine cached under engineId. */
    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private TransparencyMode transparencyMode = TransparencyMode.opaque;
        private boolean shouldAttachEngineToActivity = true;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        public CachedEngineFragmentBuilder shouldAttachEngineToActivity(boolean shouldAttach) {
            this.shouldAttachEngineToActivity = shouldAttach;
            return this;
        }

        /** A new FlutterFragment with the settings in its arguments. */
        public FlutterFragment build() {
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putString(ARG_TRANSPARENCY_MODE, transparencyMode.name());
            args.putBoolean(ARG_ATTACH_ENGINE_TO_ACTIVITY, shouldAttachEngineToActivity);
            FlutterFragment fragment = new FlutterFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    public FlutterFragment() {
    }

    /**
     * @throws IllegalStateException if the arguments name no engine id or one that is not in
     *                               FlutterEngineCache
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        String engineId = getArguments() != null ? getArguments().getString(ARG_CACHED_ENGINE_ID) : null;
        if (engineId == null || !FlutterEngineCache.getInstance().contains(engineId)) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the "
                    + "FlutterEngineCache: '" + engineId + "'");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(requireContext());
        String mode = getArguments() != null ? getArguments().getString(ARG_TRANSPARENCY_MODE) : null;
        // An opaque surface with no frame rendered yet shows black; a transparent one shows what is behind.
        if (TransparencyMode.opaque.name().equals(mode)) {
            view.setBackgroundColor(Color.BLACK);
        }
        return view;
    }
}
