/*
 * Hosts a Flutter screen in this activity's fragment container, drawn with a transparent
 * background by the engine cached under "my_engine_id".
 */
package com.gallelor.weather.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.gallelor.weather.app.R;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.TransparencyMode;

public class StoreActivity extends BaseActivity {
    private static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";

    private FlutterFragment flutterFragment;

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_store;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the fragment, so reusing it by tag
        // avoids adding a second one on top.
        flutterFragment = (FlutterFragment) fragmentManager.findFragmentByTag(TAG_FLUTTER_FRAGMENT);
        if (flutterFragment == null) {
            // withCachedEngine expects an engine already stored in FlutterEngineCache under this
            // id; none is created here.
            flutterFragment = FlutterFragment.withCachedEngine("my_engine_id")
                    .transparencyMode(TransparencyMode.transparent)
                    .shouldAttachEngineToActivity(true)
                    .build();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, flutterFragment, TAG_FLUTTER_FRAGMENT)
                    .commit();
        }
    }
}
