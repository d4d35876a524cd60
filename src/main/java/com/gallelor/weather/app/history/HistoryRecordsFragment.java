/*
 * Shows the measurement records held by the hosting HistoryActivity as a vertical list, one row
 * per MeasurementDataPoint with temperature, humidity and time. onCreateView inflates the layout,
 * then binds views, wires the back button and builds the adapter, in that order, because each step
 * uses fields set by the one before. RecordAdapter reads the very RealmList object the activity
 * holds, so row count and contents follow that list at bind time. The fragment must be attached to
 * a HistoryActivity, since addControls and init both cast getActivity() to that type.
 */
package com.gallelor.weather.app.history;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelor.weather.app.R;
import com.gallelor.weather.app.activity.HistoryActivity;
import com.gallelor.weather.app.helper.ItemTouchHelperAdapter;
import com.gallelor.weather.app.helper.ItemTouchHelperViewHolder;
import com.gallelor.weather.app.helper.OnStartDragListener;
import com.gallelor.weather.app.model.MeasurementDataPoint;

import io.realm.RealmList;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HistoryRecordsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HistoryRecordsFragment extends Fragment implements OnStartDragListener{

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate; left null when the fragment was created
     * without arguments, for example through the empty constructor.
     */
    private String mParam1;
    private String mParam2;

    View viewChildRoot;
    LinearLayout viewBack;
    TextView tvDeviceName;
    RecyclerView recyclerView;
    RecordAdapter recordAdapter;
    private ItemTouchHelper mItemTouchHelper;

    public HistoryRecordsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HistoryRecordsFragment.
     */
    public static HistoryRecordsFragment newInstance(String param1, String param2) {
        // Keeping the values in the arguments bundle rather than in fields lets them survive the
        // framework recreating the fragment through the empty constructor, after which onCreate
        // reads them back.
        HistoryRecordsFragment fragment = new HistoryRecordsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewChildRoot = inflater.inflate(R.layout.fragment_history_records, container, false);
        // Order matters: addEvents and init dereference viewBack and recyclerView, which
        // addControls sets, so calling them first would throw NullPointerException.
        addControls();
        addEvents();
        init();
        return viewChildRoot;
    }

    private void addControls(){
        // Each cast assumes the view with that id in fragment_history_records has that type; a
        // mismatch throws ClassCastException.
        viewBack            = (LinearLayout) viewChildRoot.findViewById(R.id.viewBack);
        tvDeviceName        = (TextView) viewChildRoot.findViewById(R.id.tvDeviceName);
        recyclerView        = (RecyclerView) viewChildRoot.findViewById(R.id.recyclerView);
        HistoryActivity activity = (HistoryActivity) getActivity();
    }
    private void addEvents(){
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * This fragment is passed to RecordAdapter as its drag listener in init.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private void init(){
        HistoryActivity activity = (HistoryActivity) getActivity();
        // The adapter keeps the activity's list reference, so later changes to that list reach the
        // screen only once the adapter is notified.
        recordAdapter           = new RecordAdapter(activity.dataPointRealmList, this);
        // Tells RecyclerView that changes to adapter content do not change the RecyclerView's own
        // size, so it can skip relaying out itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recordAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

    }
    /**
     * Binds the MeasurementDataPoint at list position n to row n, inflating record_list_row for
     * each new holder.
     */
    public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.MyViewHolder> implements ItemTouchHelperAdapter{
        private final RealmList<MeasurementDataPoint> dataPointRealmList;
        private final OnStartDragListener mDragStartListener;

        public RecordAdapter(RealmList<MeasurementDataPoint> realmList, OnStartDragListener dragListener){
            dataPointRealmList = realmList;
            mDragStartListener = dragListener;
        }
        /**
         * Looks up the three text views once per holder, so binding a row does no view searches.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            LinearLayout viewItem;
            TextView txtTemp, txtHumi, txtDate;
            View breakLine;

            public MyViewHolder(View view) {
                super(view);
                txtTemp = (TextView) view.findViewById(R.id.txtTemp);
                txtHumi = (TextView) view.findViewById(R.id.txtHumi);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                // Clears the highlight set in onItemSelected.
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_list_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // position indexes straight into the list, so it must stay below getItemCount(), which
            // reads the size of the same list.
            MeasurementDataPoint data = dataPointRealmList.get(position);
            // %.1f rounds to one decimal in the default locale; for example 23.46 becomes "23.5",
            // or "23,5" where the locale uses a decimal comma.
            holder.txtTemp.setText(String.format("%.1f", data.getTemperature()));
            holder.txtHumi.setText(String.format("%.1f", data.getHumidity()));
            // The timestamp is read as milliseconds since the epoch and shown in the device's
            // default time zone as day/month/year hour:minute on a 24-hour clock.
            Date date = new Date(data.getTimestamp());
            // A new formatter is made on each bind, so no SimpleDateFormat instance is shared
            // between calls.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            holder.txtDate.setText(sdf.format(date));
        }

        @Override
        public int getItemCount() {
            return dataPointRealmList.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }
        public void removeItem(int position){

        }
    }
}
