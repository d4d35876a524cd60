/*
 * Lists two fixed devices in a RecyclerView inside the base frame. Back closes the screen. The
 * list is built in init and passed to the inner adapter, which binds each Device's image and name
 * to a row. Tapping a row opens DetailsDeviceActivity with that row's position as an extra.
 */
package com.gallelor.weather.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelor.weather.app.R;

import java.util.ArrayList;
import java.util.List;

public class BuyDeviceActivity extends BaseActivity {
    Button btnBack;
    RecyclerView recyclerView;
    List<Device> devices;
    DeviceAdapter deviceAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below depend on viewChildRoot, which super.onCreate sets.
        super.onCreate(savedInstanceState);
        addControls();
        init();
        addEvents();
    }

    private void addEvents() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        devices = new ArrayList<>();
        // List order sets the position sent to the detail screen: 0 for the first entry, 1 for the
        // second.
        devices.add(new Device(R.drawable.device1, "Hello"));
        devices.add(new Device(R.drawable.device2, "Weather"));
        deviceAdapter = new DeviceAdapter(devices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size is allowed because item changes do not alter the list's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(deviceAdapter);
    }

    private void addControls() {
        recyclerView = (RecyclerView) viewChildRoot.findViewById(R.id.recyclerView);
        btnBack = (Button) viewChildRoot.findViewById(R.id.btnBack);
    }
    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_buy_device;
    }

    /**
     * An inner, non-static class, so row clicks can start activities through
     * BuyDeviceActivity.this.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.MyViewHolder> {
        /**
         * Holds the same list instance passed in; changes to that list show after the adapter is
         * notified.
         */
        private List<Device> devices;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtDeviceName;
            ImageView ivDevice;
            View viewSelectedDevice;

            public MyViewHolder(View view) {
                super(view);
                txtDeviceName = (TextView) view.findViewById(R.id.txtDeviceName);
                ivDevice = (ImageView) view.findViewById(R.id.ivDevice);
                viewSelectedDevice = view.findViewById(R.id.viewSelectedDevice);
            }
        }

        public DeviceAdapter(List<Device> devices) {
            this.devices = devices;
        }

        @Override
        public DeviceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_review_list_row, parent, false);

            return new DeviceAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DeviceAdapter.MyViewHolder holder, final int position) {
            Device device = devices.get(position);
            holder.txtDeviceName.setText(device.name);
            holder.ivDevice.setImageResource(device.imageResource);
            holder.viewSelectedDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BuyDeviceActivity.this, DetailsDeviceActivity.class);
                    // The detail screen must read the position under this same key.
                    intent.putExtra("selectedPosition", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }


    /**
     * A device entry for the list: a drawable resource id and a display name.
     */
    protected class Device {

        int imageResource;
        String name;

        public Device(int imageResource, String name) {
            this.imageResource = imageResource;
            this.name = name;
        }
    }
}
