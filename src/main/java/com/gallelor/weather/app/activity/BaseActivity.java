/*
 * Base for the app's screens. It builds a shared frame with a toolbar and a top sheet, then places
 * the subclass layout from getIncludeLayout inside it. It wires the toolbar actions: CSV export
 * and sharing, Celsius/Fahrenheit buttons that store the choice and post a sticky event, and links
 * to about, support and a Flutter shop screen. A background thread polls the top sheet state every
 * 50 ms and updates the toolbar icons on the UI thread. Subclasses must call super.onCreate before
 * touching viewChildRoot or the toolbar views.
 */
package com.gallelor.weather.app.activity;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.gallelor.weather.app.R;
import com.gallelor.weather.app.controller.ConfigUtils;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.event.TempUnitChangeEvent;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.opencsv.CSVWriter;

import es.dmoral.toasty.Toasty;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.realm.RealmList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * The inflated subclass layout; subclasses look up their own views inside it.
     */
    View viewChildRoot;
    /**
     * Shared default bus; unit changes are posted to it as sticky events.
     */
    private EventBus bus = EventBus.getDefault();

    View viewToolbar;
    ImageView ivRecord, ivTemp, ivArrowSign;
    View viewExpandTopSheet;
    View  layoutTopSheet;
    Button btnCUnit, btnFUnit;
    TextView tvAboutUs, tvShopProduct, tvSupport;
    View viewTopSheetRoot;
    /**
     * currentState, oldState and visible are written by the polling thread and read again inside
     * the UI runnable it posts.
     */
    int currentState;
    int oldState;
    int visible;
    /**
     * Starts as the down arrow, matching the collapsed state that init assumes.
     */
    int imgArrow = R.drawable.downarrowsign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Inflated without a parent; its size comes from the match-parent params passed to addView
        // below.
        viewChildRoot = getLayoutInflater().inflate(getIncludeLayout(), null);
        LinearLayout viewRoot = (LinearLayout) findViewById(R.id.viewChildRoot);
        viewRoot.addView(viewChildRoot, new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Order matters: init and addEvents both use the view fields that addControls fills.
        addControls();
        init();
        addEvents();
    }

    private void addEvents() {
        // Screens with their own record action replace this listener after super.onCreate.
        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createCsvFile returns null on a write error, and shareFile then returns without
                // showing anything.
                shareFile(BaseActivity.this, createCsvFile());
            }
        });

        viewExpandTopSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleShowImageInToolbar();
            }
        });

        btnCUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTempUnitChange(true);
            }
        });

        btnFUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTempUnitChange(false);
            }
        });


        tvAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseActivity.this, AboutUsActivity.class));
            }
        });
        tvSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto URI limits the match to email apps; the message only
                // has the support address.
                emailIntent.setData(Uri.parse("mailto:" + getString(R.string.email_support)));

                try {
                    // If no app can handle the intent, the catch shows the address in an error
                    // toast instead.
                    startActivity(Intent.createChooser(emailIntent, "Send email using..."));
                } catch (ActivityNotFoundException ex) {
                    Toasty.error(BaseActivity.this,"No email clients installed, please send email to: "
                            + getString(R.string.email_support), Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvShopProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a transparent Flutter screen that reuses the engine cached under this id
                // instead of starting a new one.
                startActivity(
                        FlutterActivity.withCachedEngine("my_engine_id")
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                                .build(BaseActivity.this)
                );
            }
        });
    }

    /**
     * Sets both buttons so exactly one is selected, saves the unit, and posts the event sticky, so
     * screens that register later still get the latest change.
     */
    public void onTempUnitChange(boolean isCelsius){
        if (isCelsius){
            btnCUnit.setSelected(true);
            btnFUnit.setSelected(false);
            ConfigUtils.setTempUnit(ConfigUtils.TEMP_UNIT.CELSIUS);
        }else {
            btnCUnit.setSelected(false);
            btnFUnit.setSelected(true);
            ConfigUtils.setTempUnit(ConfigUtils.TEMP_UNIT.FAHRENHEIT);
        }
        bus.postSticky(new TempUnitChangeEvent("Temp Unit Change"));
    }

    private void init() {
        // The top sheet is assumed to start collapsed.
        oldState = TopSheetBehavior.STATE_COLLAPSED;
        trackTopSheetEvent();


        // Restores the button selection from the saved unit, so each new screen shows the current
        // choice.
        if (ConfigUtils.getTempUnit() == ConfigUtils.TEMP_UNIT.CELSIUS){
            btnCUnit.setSelected(true);
            btnFUnit.setSelected(false);
        }else {
            btnCUnit.setSelected(false);
            btnFUnit.setSelected(true);
        }
    }

    private void addControls() {
        viewToolbar = findViewById(R.id.viewToolbar);
        viewTopSheetRoot = findViewById(R.id.viewTopSheetRoot);
        viewExpandTopSheet = viewToolbar.findViewById(R.id.viewExpandTopSheet);
        layoutTopSheet = findViewById(R.id.layoutTopSheet);
        ivRecord = (ImageView) viewToolbar.findViewById(R.id.ivRecord);
        ivTemp = (ImageView) viewToolbar.findViewById(R.id.ivTemp);
        ivArrowSign = (ImageView) viewToolbar.findViewById(R.id.ivArrowSign);
        btnCUnit = (Button) layoutTopSheet.findViewById(R.id.btnCUnit);
        btnFUnit = (Button) layoutTopSheet.findViewById(R.id.btnFUnit);
        tvAboutUs = (TextView) layoutTopSheet.findViewById(R.id.tvAboutUs);
        tvSupport = (TextView) layoutTopSheet.findViewById(R.id.tvSupport);
        tvShopProduct = (TextView) layoutTopSheet.findViewById(R.id.tvShopProduct);
    }


    private void toggleShowImageInToolbar() {
        // Only a collapsed or an expanded sheet is toggled; a tap while the sheet is dragging or
        // settling does nothing.
        currentState = TopSheetBehavior.from(viewTopSheetRoot).getState();
        if (currentState == TopSheetBehavior.STATE_COLLAPSED){
            TopSheetBehavior.from(viewTopSheetRoot).setState(TopSheetBehavior.STATE_EXPANDED);
        } else if (currentState == TopSheetBehavior.STATE_EXPANDED){
            TopSheetBehavior.from(viewTopSheetRoot).setState(TopSheetBehavior.STATE_COLLAPSED);
        }
    }

    protected abstract int getIncludeLayout();


    // Polls the top sheet state and updates the toolbar icons to match it, until the screen is
    // destroyed.
    private void trackTopSheetEvent() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                visible = View.VISIBLE;
                oldState = TopSheetBehavior.STATE_COLLAPSED;
                // The loop checks isDestroyed before each pass, so the thread ends within about
                // one 50 ms sleep after the screen is destroyed.
                while (!isDestroyed()) {
                    currentState = TopSheetBehavior.from(viewTopSheetRoot).getState();

                    // While settling, the direction comes from the last stable state. For example,
                    // a sheet that was collapsed is opening, so the temperature icon hides and the
                    // up arrow shows before the sheet finishes moving.
                    if (currentState == TopSheetBehavior.STATE_SETTLING){

                        if (oldState == TopSheetBehavior.STATE_COLLAPSED) {
                            visible = View.INVISIBLE;
                            imgArrow = R.drawable.uparrowsign;
                        } else if (oldState == TopSheetBehavior.STATE_EXPANDED) {
                            visible = View.VISIBLE;
                            imgArrow = R.drawable.downarrowsign;
                        }

                    } else if (currentState == TopSheetBehavior.STATE_EXPANDED){
                        visible = View.INVISIBLE;
                        imgArrow = R.drawable.uparrowsign;
                    } else if (currentState == TopSheetBehavior.STATE_COLLAPSED){
                        visible = View.VISIBLE;
                        imgArrow = R.drawable.downarrowsign;
                    }

                    // Keeps the last state seen, so the next settling pass can tell which way the
                    // sheet is moving.
                    if (oldState != currentState){
                        oldState = currentState;
                    }

                    // Views may only be changed on the UI thread, so the polled values are applied
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivTemp.setVisibility(visible);
                            ivArrowSign.setImageResource(imgArrow);
                        }
                    });
                    try {
                        // A 50 ms sleep gives about 20 state checks per second.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    private File createCsvFile() {
        // The file sits in the app-specific documents folder under a fixed name; FileWriter
        // truncates it, so each export replaces the previous one.
        File csvFile = new File(
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + File.separator + "weather_export_data.csv");
        // Day/month/year with 24-hour hours and minutes.
        String dateFormat = "dd/MM/yyyy HH:mm";

        try {
            String[] entries = {"Date", "Temperature", "Humidity"};
            CSVWriter writer = new
                    CSVWriter(new FileWriter(csvFile));
            writer.writeNext(entries);

            // Reads the stored points for the device held in ShowDeviceActivity.chosenDevice.
            RealmController realmController = new RealmController();
            RealmList<MeasurementDataPoint> measurementResult =
                    realmController.getDataPoint(ShowDeviceActivity.chosenDevice);

            for (MeasurementDataPoint measurementDataPoint : measurementResult) {
                Date date = new Date(measurementDataPoint.getTimestamp());
                // The formatter uses the device's default locale and time zone for each row.
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                String stringData = formatter.format(date);
                // Locale.US keeps a dot as the decimal separator on every device, and %.1f rounds
                // to one place, for example 21.46 becomes "21.5".
                String[] entry = {stringData,
                        String.format(Locale.US, "%.1f",
                                measurementDataPoint.getTemperature()),
                        String.format(Locale.US, "%.1f",
                                measurementDataPoint.getHumidity())};
                writer.writeNext(entry);
            }
            // Flush and close must run before the file is returned, or the shared file may lack
            // its last rows.
            writer.flush();
            writer.close();
        } catch(IOException e) {
            // On failure nothing is returned, so a partial or empty file is not shared.
            System.out.println(e);
            return null;
        }
        return csvFile;
    }

    public static void shareFile(final Context context, File file) {
        // A null or missing file is ignored, which covers a failed export.
        if (file == null || !file.exists()) return;

        Intent intent = new Intent();
        Uri uri;

        // Before Android N a file URI is used. From N on, sharing a file URI is blocked for apps
        // targeting N or later, so a FileProvider content URI is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // The authority is the package name plus ".update.provider" and must equal a
            // FileProvider authority the app declares, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.provider", file);
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), PackageManager.MATCH_DEFAULT_ONLY);

            // The chooser target is not known in advance, so read access is granted to every app
            // that can receive a plain-text send.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                Log.i("InstallJFF", "packageName " + packageName);
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.setAction(Intent.ACTION_SEND);
        // NEW_TASK allows starting from a context that is not an activity, since this static
        // method accepts any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "text/plain");

        try {
            // The chooser title is the file name; any launch failure is only printed.
            context.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
