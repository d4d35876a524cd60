/*
 * Keeps the app running as an Android foreground service that checks advertising gadgets against
 * their stored alarm ranges. onCreate first posts the ongoing notification, then starts a
 * one-thread schedule. Every 50 seconds the schedule logs connection counts, then compares each
 * advertising gadget's live temperature and humidity with the ranges and enable flags stored under
 * its device address. Any breach goes to alertManager. alertManager shows a toast on the main
 * thread when the app's process is in the foreground, and posts a separate notification otherwise.
 * onDestroy stops the schedule and ends the connection of every found gadget manager.
 */
package com.gallelor.weather.app.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gallelor.weather.app.R;
import com.gallelor.weather.app.activity.ShowDeviceActivity;
import com.gallelor.weather.app.controller.ConnectGadgetManager;
import com.gallelor.weather.app.controller.MyGadgetManager;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.controller.UnitManager;
import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MyGadget;
import com.gallelor.weather.app.utils.NotificationID;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service will always show a notification
 */
public class ForegroundService extends Service {
    private static final String TAG = "ForegroundService";
    /**
     * Shared instance taken in the constructor. The tracking task and
     * disconnectAllConnectGadgetManager both read its found and advertising lists through it.
     */
    private ConnectGadgetManager connectGadgetManager;
    /**
     * Tracking period in milliseconds: 1000 * 50 = 50000, so one check every 50 seconds.
     */
    public static final int TIME_LOOP_TRACKING = 1000 * 50;
    /**
     * Created in trackingConfiguredSchedule and shut down in onDestroy, so onCreate must have run
     * before onDestroy uses it.
     */
    private ScheduledExecutorService service;
    /**
     * Handle to the repeating check. The task stops through the shutdown of service in onDestroy.
     */
    private ScheduledFuture<?> trackingConfiguredSchedule;
    /**
     * Compared with running process names in isAppOnForeground, so it must equal the app's process
     * name for toasts to be chosen over notifications.
     */
    public static final String PACKAGE_NAME = "com.gallelor.weather.app";

    public ForegroundService() {
        this.connectGadgetManager = ConnectGadgetManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // Runs before the schedule starts, so the service is already in the foreground before any
        // alert can be raised. The content text is null, so only the app name shows.
        startForegroundNotification(getString(R.string.app_name), null);
        trackingConfiguredSchedule();
    }

    /**
     * Meant to run once, from onCreate, because each call makes a new executor and overwrites both
     * fields. The first run starts at delay 0 and then repeats every TIME_LOOP_TRACKING ms on the
     * executor's thread, not the main thread.
     */
    public void trackingConfiguredSchedule() {
        service = Executors.newScheduledThreadPool(1);
        trackingConfiguredSchedule = service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "My Gadget Manager instance size: " + MyGadgetManager.getCountInstance());
                Log.d(TAG, "Found size list: " + connectGadgetManager.getFoundDeviceNumber());
                Log.d(TAG, "Connected size list: " + connectGadgetManager.getConnectedDeviceNumber());
                // Diagnostics only: logs the connect-failure flag and the connection status of
                // every found gadget.
                for (MyGadgetManager myGadgetManager : connectGadgetManager.getFoundMyGadgetManagerList()) {
                    Log.d(TAG, "is Connect Fail:  " + myGadgetManager.getMyGadget().isConnectFail());
                    Log.d(TAG, "status:  " + myGadgetManager.getMyGadget().getBLEGadget().getManager().getStatus().toString());
                }
                // The count is read again at each step, so the index follows the advertising list
                // as it stands at that moment.
                for (int i = 0; i < connectGadgetManager.getAdvertisingDeviceNumber(); i++) {
                    boolean isNeedToAlert = false;
                    String messageToUser = "";
                    MyGadget gadget = connectGadgetManager.getAdvertisingMyGadgetManagerList().get(i).getMyGadget();
                    // Alarm ranges and enable flags come from the stored record whose key is the
                    // gadget's BLE device address.
                    GadgetData gadgetData = RealmController.getGadgetDataByAddress(gadget.getBLEGadget().getDevice().getAddress());
                    Log.d(TAG, "run: " +
                            "LIVE: " + gadget.getTemperature() + "/" + gadget.getHumidity() +
                            "\nDB: " +
                            "TEMP: " + gadgetData.getTemperatureRangeLeft() + "/" + gadgetData.getTemperatureRangeRight() + " is Enable: " + gadgetData.isEnableTemperatureAlarm() +
                            "\nDB: " +
                            "HUMI: " + gadgetData.getHumidityRangeLeft() + "/" + gadgetData.getHumidityRangeRight() + " is Enable: " + gadgetData.isEnableHumidityAlarm());
                    // The prefix is always built but is only shown when a check below sets
                    // isNeedToAlert.
                    messageToUser += gadgetData.getIdentifier() + " exceed configured value: ";
                    // Alerts only when the flag is enabled and the raw reading lies strictly
                    // outside the range. For example, with left 18 and right 30, readings of 17.9
                    // or 30.1 alert, while 18 and 30 do not.
                    if ((gadget.getTemperature() < gadgetData.getTemperatureRangeLeft() || gadget.getTemperature() > gadgetData.getTemperatureRangeRight()) && gadgetData.isEnableTemperatureAlarm()) {
                        // Shows the value UnitManager returns for this gadget, to one decimal with
                        // a US decimal point, so 30.14 prints as 30.1.
                        messageToUser += "Temperature: " + String.format(Locale.US,"%.1f", new UnitManager(gadget).getTemperature(true)) + "\u00B0";
                        isNeedToAlert = true;
                    }
                    // Checked apart from temperature, so one message can carry both breaches.
                    if ((gadget.getHumidity() < gadgetData.getHumidityRangeLeft() || gadget.getHumidity() > gadgetData.getHumidityRangeRight()) && gadgetData.isEnableHumidityAlarm()) {
                        messageToUser += ", humidity: " + String.format(Locale.US,"%.1f", new UnitManager(gadget).getHumidity(true)) + "%";
                        isNeedToAlert = true;
                    }
                    if (isNeedToAlert) {
                        // One alert per gadget per pass, so a range that stays exceeded alerts
                        // again every 50 seconds.
                        alertManager("WARNING", messageToUser);
                    }
                }
            }
        }, 0, TIME_LOOP_TRACKING, TimeUnit.MILLISECONDS);
    }
    /**
     * Called on the executor thread. The toast is posted to the main looper because UI work must
     * run there; notifications can be posted from any thread.
     */
    private void alertManager(final String title, final String content) {
        if (isAppOnForeground(getApplicationContext(), PACKAGE_NAME)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toasty.warning(getApplicationContext(), title + ": " + content).show();
                }
            });
        } else {
            startNotification(title, content);
        }
    }

    /**
     * True only when some running process with exactly this name reports IMPORTANCE_FOREGROUND. A
     * null list from the system counts as not in the foreground.
     */
    private boolean isAppOnForeground(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds the ongoing notification that keeps the service in the foreground; tapping it opens
     * ShowDeviceActivity. API 26 and later need a channel, so one is created first. Older versions
     * use the compat builder with no channel.
     */
    private void startForegroundNotification(String title, String content) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            String channelId = "id_product";
            CharSequence channelName = "Product";
            int importance = NotificationManager.IMPORTANCE_MAX;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            String description = "Notifications regarding our products";

            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);

            // Creating a channel whose id already exists only updates its name and description, so
            // the importance set here takes effect the first time only.
            notificationManager.createNotificationChannel(notificationChannel);

            Intent intentStart = new Intent(getApplicationContext(), ShowDeviceActivity.class);

            // Request code 0 with the same target activity lets this and the alert notifications
            // share one PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
            PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setChannelId(channelId)
                    .setAutoCancel(false)
                    .setContentIntent(contentPendingIntent)
                    .setContentTitle(title)
                    .setShowWhen(false)
                    .setContentText(content)
                    .build();

            // Fixed id 1994 marks the ongoing notification; a later startForeground with the same
            // id replaces it instead of adding another.
            startForeground(1994, notification);

        } else {

            Intent intentStart = new Intent(this, ShowDeviceActivity.class);
            PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);

            // Compat builder without a channel, used only below API 26, where channels do not
            // exist.
            NotificationCompat.Builder v7Builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setShowWhen(false)
                    .setContentIntent(contentPendingIntent);
            Notification notification = v7Builder.build();

            startForeground(1994, notification);

        }

    }

    /**
     * Posts an alert notification under the id NotificationID.getID() returns. BigTextStyle lets
     * the long range message expand past one line.
     */
    private void startNotification(String title, String content) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            String channelId = "id_product";
            CharSequence channelName = "Product";
            int importance = NotificationManager.IMPORTANCE_MAX;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            String description = "Notifications regarding our products";

            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);

            // Same channel id as the foreground notification, so alerts share its importance and
            // light settings.
            notificationManager.createNotificationChannel(notificationChannel);

            Intent intentStart = new Intent(getApplicationContext(), ShowDeviceActivity.class);

            PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification
                    .Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setChannelId(channelId)
                    .setAutoCancel(false)
                    .setContentIntent(contentPendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(new Notification.BigTextStyle())
                    .setWhen(System.currentTimeMillis());

            notificationManager.notify(NotificationID.getID(), builder.build());

        } else {

            Intent intent = new Intent(this, ShowDeviceActivity.class);
            PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Below API 26 the sound is set on each notification; from API 26 on, sound comes from
            // the channel instead.
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentPendingIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            notificationManager.notify(NotificationID.getID(), notification);

        }

    }

    /**
     * Ends the connection of every found gadget manager; onDestroy calls it after shutting down
     * the schedule.
     */
    public void disconnectAllConnectGadgetManager() {
        for (MyGadgetManager myGadgetManager : connectGadgetManager.getFoundMyGadgetManagerList()) {
            myGadgetManager.endConnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the schedule.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "In onDestroy");
        // shutdown cancels further runs of the periodic task, and a check already running is left
        // to finish.
        service.shutdown();
        disconnectAllConnectGadgetManager();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        // Stops the service when the app's task is removed from recents, which leads to onDestroy
        // and the disconnect of all gadgets.
        this.stopSelf();
    }
}
