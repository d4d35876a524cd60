/*
 * Starts the whole app inside Robolectric as a phone would, then prints the texts its first screen
 * shows. launch first sets up the host: the Bluetooth LE feature, an enabled adapter, and the scan
 * and connect permissions. All of these are in place before the activity is built, so its creation
 * already sees them. It then asks the package manager for the launch intent and builds that
 * activity through its lifecycle. Finally it hands the window's decor view to print, which walks
 * the view tree depth first.
 */
package com.gallelor.weather.app;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Robolectric starts the manifest's Application, the
 * package manager names the LAUNCHER activity, and the texts its first screen shows are printed.
 * The host plays a phone with Bluetooth LE switched on and the app's permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Returns null when the manifest names no launcher activity, and the next statement then
        // throws before anything is printed.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity must be resumed and visible, or print's isShown and visible-rect checks
        // would reject the decor view and print nothing.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + activity.getClass().getName());
        System.out.println("Screen texts:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or off-screen view ends the walk for its whole subtree, so texts of collapsed
        // or scrolled-out children are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty TextViews are skipped, and a parent's text is printed before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
