package com.gallelor.weather.app.activity;

import android.os.Bundle;
import android.view.View;

import com.gallelor.weather.app.R;
import com.gallelor.weather.app.controller.RealmController;
import com.gallelor.weather.app.history.HistoryRecordsFragment;
import com.gallelor.weather.app.model.MeasurementDataPoint;

import io.realm.RealmList;

/**
 * Lists the stored points of ShowDeviceActivity.chosenDevice in a HistoryRecordsFragment, which
 * reads dataPointRealmList. The record icon exports them as CSV.
 */
public class HistoryActivity extends BaseActivity {
    public RealmList<MeasurementDataPoint> dataPointRealmList;

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the fragment builds its list from it.
        dataPointRealmList = new RealmController().getDataPoint(ShowDeviceActivity.chosenDevice);
        ivRecord.setVisibility(View.VISIBLE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new HistoryRecordsFragment())
                    .commit();
        }
    }
}
