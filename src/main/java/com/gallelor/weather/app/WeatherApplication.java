package com.gallelor.weather.app;

import android.app.Application;

import com.gallelor.weather.app.utils.ExceptionHandler;
import com.orhanobut.hawk.Hawk;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.realm.Realm;

/**
 * The app's start: the database, the settings store, the cached store engine and crash reports.
 */
public class WeatherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Hawk.init(this).build();

        // BaseActivity and StoreActivity open the store on the engine cached under this id.
        FlutterEngine flutterEngine = new FlutterEngine(this);
        FlutterEngineCache.getInstance().put("my_engine_id", flutterEngine);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
    }
}
