/*
 * Thins a stored list of measurement points into chart series at five resolutions: 10 minutes, 1
 * hour, 6 hours, one calendar day and one week. The constructor keeps the raw list and creates
 * empty series. parseData then runs each thinning method over that list and turns the kept points
 * into temperature and humidity chart entries. It also records entry counts for the first four
 * resolutions and a whole-degree temperature min and max for all five. Callers read the results
 * through the getters once parseData has returned 1.
 */
package com.gallelor.weather.app.controller;

import android.util.Log;

import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MinMaxTempValue;
import com.gallelor.weather.app.utils.TimeAndDate;
import com.github.mikephil.charting.data.Entry;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class ParseGadgetDataManager {

    private static final String TAG = "ParseGadgetDataManager";

    /**
     * Temperature series by resolution: 0 is 10 minutes, 1 is one hour, 2 is six hours, 3 is one
     * day and 4 is one week; each entry pairs a point's timestamp with its temperature.
     */
    private ArrayList<Entry> tempVal0;
    private ArrayList<Entry> tempVal1;
    private ArrayList<Entry> tempVal2;
    private ArrayList<Entry> tempVal3;
    private ArrayList<Entry> tempVal4;

    /**
     * Humidity series using the same index-to-resolution mapping as the temperature series.
     */
    private ArrayList<Entry> humiVal0;
    private ArrayList<Entry> humiVal1;
    private ArrayList<Entry> humiVal2;
    private ArrayList<Entry> humiVal3;
    private ArrayList<Entry> humiVal4;

    /**
     * Entries added to the matching temperature series by parseData; the week series has no
     * counter.
     */
    private int tempCount0;
    private int tempCount1;
    private int tempCount2;
    private int tempCount3;

    /**
     * Entries added to the matching humidity series by parseData, again with no counter for the
     * week series.
     */
    private int humiCount0;
    private int humiCount1;
    private int humiCount2;
    private int humiCount3;

    /**
     * Whole-degree min and max of each temperature series; they stay null until parseData finds a
     * non-empty list.
     */
    private MinMaxTempValue minMaxTemp0;
    private MinMaxTempValue minMaxTemp1;
    private MinMaxTempValue minMaxTemp2;
    private MinMaxTempValue minMaxTemp3;
    private MinMaxTempValue minMaxTemp4;

    /**
     * Every parse method walks this list from index 0, so its ordering decides which points
     * survive the thinning.
     */
    private final RealmList<MeasurementDataPoint> dataPointRawList;

    /**
     * Stores the caller's list itself rather than a copy, so changes made to it before parseData
     * are seen by the parse.
     */
    public ParseGadgetDataManager(RealmList<MeasurementDataPoint> dataPointRawList) {
        this.dataPointRawList = dataPointRawList;
        initialize();
    }

    /**
     * Only the constructor calls this; nothing clears the series or counters afterwards.
     */
    private void initialize() {
        tempVal0 = new ArrayList<>();
        tempVal1 = new ArrayList<>();
        tempVal2 = new ArrayList<>();
        tempVal3 = new ArrayList<>();
        tempVal4 = new ArrayList<>();
        humiVal0 = new ArrayList<>();
        humiVal1 = new ArrayList<>();
        humiVal2 = new ArrayList<>();
        humiVal3 = new ArrayList<>();
        humiVal4 = new ArrayList<>();

        tempCount0 = 0;
        tempCount1 = 0;
        tempCount2 = 0;
        tempCount3 = 0;
        humiCount0 = 0;
        humiCount1 = 0;
        humiCount2 = 0;
        humiCount3 = 0;
    }

    /**
     * Returns 1 after filling every series, or 0 without touching any when the list is null or
     * empty. The empty check matters because each parse method reads get(0) unconditionally.
     * Series are appended to, not cleared, so a second call adds a second copy of every entry and
     * doubles each counter.
     */
    public int parseData(String selectedMac) {

        int ret = 0;
        Log.d(TAG, "parseData: START PARSE DATA");
        if (dataPointRawList != null && dataPointRawList.size() != 0) {

            // Each loop pass adds one entry and one count, so tempCount0 ends equal to the thinned
            // list's size; 12 kept points give 12 entries and a count of 12.
            RealmList<MeasurementDataPoint> temp_10_min = parse10Minute(dataPointRawList);
            for (int i_10_min = 0; i_10_min < temp_10_min.size(); i_10_min++) {
                tempCount0++;
                tempVal0.add(new Entry(temp_10_min.get(i_10_min).getTimestamp(), temp_10_min.get(i_10_min).getTemperature()));
            }

            // The min and max are taken from the thinned points, not the raw list, so a raw
            // extreme that was skipped by the thinning does not show here.
            minMaxTemp0 = new MinMaxTempValue(getTempMinValue(temp_10_min), getTempMaxValue(temp_10_min));

            RealmList<MeasurementDataPoint> temp_1_hour = parse1Hour(dataPointRawList);
            for (int i_1_hour = 0; i_1_hour < temp_1_hour.size(); i_1_hour++) {
                tempCount1++;
                tempVal1.add(new Entry(temp_1_hour.get(i_1_hour).getTimestamp(), temp_1_hour.get(i_1_hour).getTemperature()));
            }

            minMaxTemp1 = new MinMaxTempValue(getTempMinValue(temp_1_hour), getTempMaxValue(temp_1_hour));

            RealmList<MeasurementDataPoint> temp_6_hour = parse6Hour(dataPointRawList);
            for (int i_6_hour = 0; i_6_hour < temp_6_hour.size(); i_6_hour++) {
                tempCount2++;
                tempVal2.add(new Entry(temp_6_hour.get(i_6_hour).getTimestamp(), temp_6_hour.get(i_6_hour).getTemperature()));
            }

            minMaxTemp2 = new MinMaxTempValue(getTempMinValue(temp_6_hour), getTempMaxValue(temp_6_hour));

            RealmList<MeasurementDataPoint> temp_1_day = parseADay(dataPointRawList, selectedMac);
            for (int i_1_day = 0; i_1_day < temp_1_day.size(); i_1_day++) {
                tempCount3++;
                tempVal3.add(new Entry(temp_1_day.get(i_1_day).getTimestamp(), temp_1_day.get(i_1_day).getTemperature()));
            }

            minMaxTemp3 = new MinMaxTempValue(getTempMinValue(temp_1_day), getTempMaxValue(temp_1_day));

            // The week series is filled like the others but has no counter, so only its entry list
            // and min/max record it.
            RealmList<MeasurementDataPoint> temp_1_week = parseAWeek(dataPointRawList, selectedMac);
            for (int i_1_week = 0; i_1_week < temp_1_week.size(); i_1_week++) {
                tempVal4.add(new Entry(temp_1_week.get(i_1_week).getTimestamp(), temp_1_week.get(i_1_week).getTemperature()));
            }

            minMaxTemp4 = new MinMaxTempValue(getTempMinValue(temp_1_week), getTempMaxValue(temp_1_week));

            ///HUMIDITY
            RealmList<MeasurementDataPoint> humi_10_min = parse10Minute(dataPointRawList);
            // Humidity reruns the same thinning on the same list, so its timestamps match the
            // temperature series of the same index point for point.
            for (int i_10_min = 0; i_10_min < humi_10_min.size(); i_10_min++) {
                humiCount0++;
                humiVal0.add(new Entry(humi_10_min.get(i_10_min).getTimestamp(), humi_10_min.get(i_10_min).getHumidity()));
            }

            RealmList<MeasurementDataPoint> humi_1_hour = parse1Hour(dataPointRawList);
            for (int i_1_hour = 0; i_1_hour < humi_1_hour.size(); i_1_hour++) {
                humiCount1++;
                humiVal1.add(new Entry(humi_1_hour.get(i_1_hour).getTimestamp(), humi_1_hour.get(i_1_hour).getHumidity()));
            }

            RealmList<MeasurementDataPoint> humi_6_hour = parse6Hour(dataPointRawList);
            for (int i_6_hour = 0; i_6_hour < humi_6_hour.size(); i_6_hour++) {
                humiCount2++;
                humiVal2.add(new Entry(humi_6_hour.get(i_6_hour).getTimestamp(), humi_6_hour.get(i_6_hour).getHumidity()));
            }

            RealmList<MeasurementDataPoint> humi_1_day = parseADay(dataPointRawList, selectedMac);
            for (int i_1_day = 0; i_1_day < humi_1_day.size(); i_1_day++) {
                humiCount3++;
                humiVal3.add(new Entry(humi_1_day.get(i_1_day).getTimestamp(), humi_1_day.get(i_1_day).getHumidity()));
            }

            RealmList<MeasurementDataPoint> humi_1_week = parseAWeek(dataPointRawList, selectedMac);
            for (int i_1_week = 0; i_1_week < humi_1_week.size(); i_1_week++) {
                humiVal4.add(new Entry(humi_1_week.get(i_1_week).getTimestamp(), humi_1_week.get(i_1_week).getHumidity()));
            }

            // Reached only when every series above has been built.
            ret = 1;
        }
        return ret;
    }

    /**
     * An empty list yields 0; a single point is its own minimum.
     */
    private int getTempMinValue(RealmList<MeasurementDataPoint> temp_data_point) {
        float tempVal = 0;
        if (temp_data_point.size() > 0) {
            tempVal = temp_data_point.get(0).getTemperature();
            for (MeasurementDataPoint data_point : temp_data_point) {
                if (data_point.getTemperature() < tempVal) {
                    tempVal = data_point.getTemperature();
                }
            }
        }
        // The cast truncates toward zero, so a minimum of -2.6 is reported as -2 and 18.9 as 18.
        return (int) tempVal;
    }

    /**
     * Same rules as the minimum: 0 for an empty list, and the result is truncated toward zero.
     */
    private int getTempMaxValue(RealmList<MeasurementDataPoint> temp_data_point) {
        float tempVal = 0;
        if (temp_data_point.size() > 0) {
            tempVal = temp_data_point.get(0).getTemperature();
            for (MeasurementDataPoint data_point : temp_data_point) {
                if (data_point.getTemperature() > tempVal) {
                    tempVal = data_point.getTemperature();
                }
            }
        }
        // With readings 19.4, 21.9 and 20.0, the loop keeps 21.9 and the cast returns 21.
        return (int) tempVal;
    }

    /**
     * Averages temperature and humidity over all points and stamps the result with the first
     * point's timestamp and MAC. An empty list yields a placeholder point built from 0L and "0"
     * rather than null. For temperatures 20 and 22 the averaged temperature is 21.
     */
    private MeasurementDataPoint calAverageDataPointNoneNull(RealmList<MeasurementDataPoint> list_data_point) {
        if (list_data_point.size() == 0) {
            return new MeasurementDataPoint(0L, "0");
        }

        float tempCal = 0, humiCal = 0;
        for (MeasurementDataPoint data_point : list_data_point) {
            tempCal += data_point.getTemperature();
            humiCal += data_point.getHumidity();
        }
        tempCal = tempCal / list_data_point.size();
        humiCal = humiCal / list_data_point.size();

        return new MeasurementDataPoint(list_data_point.get(0).getTimestamp(), list_data_point.get(0).getMACAddr(), tempCal, humiCal);
    }

    /**
     * Averages like the method above but returns null on an empty list and takes the timestamp and
     * MAC from the middle element: (size - 1) / 2 picks index 1 for four points and index 2 for
     * five.
     */
    private MeasurementDataPoint calAverageDataPoint(RealmList<MeasurementDataPoint> list_data_point) {
        if (list_data_point.size() == 0) {
            return null;
        }

        float tempCal = 0, humiCal = 0;
        for (MeasurementDataPoint data_point : list_data_point) {
            tempCal += data_point.getTemperature();
            humiCal += data_point.getHumidity();
        }
        tempCal = tempCal / list_data_point.size();
        humiCal = humiCal / list_data_point.size();

        int middle_seg = (list_data_point.size() - 1) / 2;

        return new MeasurementDataPoint(list_data_point.get(middle_seg).getTimestamp(), list_data_point.get(middle_seg).getMACAddr(), tempCal, humiCal);
    }

    /**
     * Keeps the first point, then every later point whose ISO week differs from the last kept
     * point's week. Each kept point becomes the new reference and is inserted at index 0, so the
     * result lists kept points in the reverse of their input order.
     */
    public RealmList<MeasurementDataPoint> parseAWeek(RealmList<MeasurementDataPoint> dataPoints, String selectedMac) {
        Log.d(TAG, "parseAWeek: ");
        RealmList<MeasurementDataPoint> list_data_point = new RealmList<>();

        // get(0) needs a non-empty list; parseData only calls this after checking the size.
        MeasurementDataPoint first_reference = dataPoints.get(0);
        list_data_point.add(first_reference);

        if (dataPoints.size() > 1 ) {
            for (int i = 1; i < dataPoints.size(); i++) {
                MeasurementDataPoint temp_data_point = dataPoints.get(i);
                // Comparing against the last kept point rather than the previous raw point means a
                // run of points in one week yields a single entry, the first one met.
                if (!isSameAWeek(temp_data_point.getTimestamp(), first_reference.getTimestamp())) {
                    list_data_point.add(0, temp_data_point);
                    first_reference = temp_data_point;
                }
            }
        }
        return list_data_point;
    }

    /**
     * Same scheme as the week thinning, but a point is kept when its calendar date differs from
     * the last kept point's date, giving at most one point per date run.
     */
    public RealmList<MeasurementDataPoint> parseADay(RealmList<MeasurementDataPoint> data_point, String selectedMac) {
        Log.d(TAG, "parseADay: ");
        RealmList<MeasurementDataPoint> list_data_point = new RealmList<MeasurementDataPoint>();
        MeasurementDataPoint first_reference = data_point.get(0);
        list_data_point.add(first_reference);

        if (data_point.size() > 1 ) {
            for (int i = 1; i < data_point.size(); i++) {
                MeasurementDataPoint temp_data_point = data_point.get(i);
                // Two points hours apart on the same date are merged here, while points minutes
                // apart either side of midnight both survive.
                if (!isSameDay(temp_data_point.getTimestamp(), first_reference.getTimestamp())) {
                    list_data_point.add(0, temp_data_point);
                    first_reference = temp_data_point;
                }
            }
        }
        return list_data_point;
    }

    /**
     * Keeps a point when the last kept point lies at least six whole hours after it; kept points
     * are inserted at the front.
     */
    public RealmList<MeasurementDataPoint> parse6Hour(RealmList<MeasurementDataPoint> dataPoints) {
        Log.d(TAG, "parse6Hour: ");
        RealmList<MeasurementDataPoint> list_data_point = new RealmList<MeasurementDataPoint>();
        MeasurementDataPoint first_reference = dataPoints.get(0);
        list_data_point.add(first_reference);

        if (dataPoints.size() > 1 ) {
            for (int i = 1; i < dataPoints.size(); i++) {
                MeasurementDataPoint temp_data_point = dataPoints.get(i);
                // getHourDuration truncates, so a gap of 5 h 59 min gives 5 and the candidate is
                // skipped, while 6 h 0 min gives 6 and is kept.
                if (getHourDuration(temp_data_point.getTimestamp(), first_reference.getTimestamp()) >= 6) {
                    list_data_point.add(0, temp_data_point);
                    first_reference = temp_data_point;
                }
            }
        }

        return list_data_point;
    }

    /**
     * Keeps a point when the last kept point lies at least one whole hour after it, reversing the
     * kept order like the other thinning methods.
     */
    public RealmList<MeasurementDataPoint> parse1Hour(RealmList<MeasurementDataPoint> dataPoints) {
        Log.d(TAG, "parse1Hour: ");
        RealmList<MeasurementDataPoint> list_data_point = new RealmList<MeasurementDataPoint>();
        MeasurementDataPoint first_reference = dataPoints.get(0);
        list_data_point.add(first_reference);

        if (dataPoints.size() > 1 ) {
            for (int i = 1; i < dataPoints.size(); i++) {
                MeasurementDataPoint temp_data_point = dataPoints.get(i);
                // A gap of 59 minutes gives 0 hours and is skipped; 60 minutes gives 1 and the
                // point becomes the new reference.
                if (getHourDuration(temp_data_point.getTimestamp(), first_reference.getTimestamp()) >= 1) {
                    list_data_point.add(0, temp_data_point);
                    first_reference = temp_data_point;
                }
            }
        }

        return list_data_point;
    }

    // Keeps a point each time at least 10 minutes lie between it and the last kept one; newer kept points go to the front.
    public RealmList<MeasurementDataPoint> parse10Minute(RealmList<MeasurementDataPoint> dataPoints) {
        Log.d(TAG, "parse10Minute: ");

        RealmList<MeasurementDataPoint> list_data_point = new RealmList<>();
        MeasurementDataPoint first_reference = dataPoints.get(0);
        list_data_point.add(first_reference);

        if (dataPoints.size() > 1 ) {
            for (int i = 1; i < dataPoints.size(); i++) {
                MeasurementDataPoint temp_data_point = dataPoints.get(i);
                // The difference is reference minus candidate, so with a reference at 12:30 a
                // candidate at 12:20 gives 10 and is kept. A candidate later than the reference
                // gives a negative value and is never kept, so input ordered oldest first keeps
                // only its first point.
                if (getMinuteDuration(temp_data_point.getTimestamp(), first_reference.getTimestamp()) >= 10) {
                    list_data_point.add(0, temp_data_point);
                    first_reference = temp_data_point;
                }

            }

            // Logged only when there is more than one input point; first() and last() always have
            // something to return because the first reference was added before the loop.
            Log.d(TAG, "parse10Minute: size " + list_data_point.size() + ", first "
                    + TimeAndDate.convertMilisecondToTimeAndDate(list_data_point.first().getTimestamp())
                    + ", last " + TimeAndDate.convertMilisecondToTimeAndDate(list_data_point.last().getTimestamp())
            );

        }

        return list_data_point;
    }

    /**
     * Returns latest minus temp in whole minutes, truncated toward zero: 9 min 59 s gives 9, and a
     * negative difference gives zero or less.
     */
    private long getMinuteDuration(long temp_timestamp, long latest_timestamp) {

        long diff = latest_timestamp - temp_timestamp;
        return TimeUnit.MILLISECONDS.toMinutes(diff);

    }

    /**
     * Same as the minute version but in whole hours; 119 minutes gives 1.
     */
    private long getHourDuration(long temp_timestamp, long latest_timestamp) {

        long diff = latest_timestamp - temp_timestamp;
        return TimeUnit.MILLISECONDS.toHours(diff);

    }

    /**
     * Calendar.getInstance uses the device's default time zone, so whether two timestamps share a
     * date depends on that zone. The three field checks are symmetric, so swapping the arguments
     * does not change the result.
     */
    private boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp2);
        calendar2.setTimeInMillis(timestamp1);
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
                && (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH))
                && (calendar1.get(Calendar.DATE) == calendar2.get(Calendar.DATE)
        );
    }

    /**
     * Joda's week-based year and week number follow ISO weeks that start on Monday, in the default
     * zone. Comparing the weekyear rather than the calendar year keeps days near the turn of the
     * year in one week.
     */
    private boolean isSameAWeek(long timestamp1, long timestamp2) {
        DateTime first = new DateTime(timestamp1);
        DateTime second = new DateTime(timestamp2);
        return (first.getWeekyear() == second.getWeekyear()) && (first.getWeekOfWeekyear() == second.getWeekOfWeekyear());
    }

    /**
     * The getters return the field itself, so a caller that edits the returned list changes what
     * later reads see.
     */
    public ArrayList<Entry> getTempVal0() {
        return tempVal0;
    }

    /**
     * Replacing a series here means a later parseData appends into the list passed in, not into
     * the old one.
     */
    public void setTempVal0(ArrayList<Entry> tempVal0) {
        this.tempVal0 = tempVal0;
    }

    public ArrayList<Entry> getTempVal1() {
        return tempVal1;
    }

    public void setTempVal1(ArrayList<Entry> tempVal1) {
        this.tempVal1 = tempVal1;
    }

    public ArrayList<Entry> getTempVal2() {
        return tempVal2;
    }

    public void setTempVal2(ArrayList<Entry> tempVal2) {
        this.tempVal2 = tempVal2;
    }

    public ArrayList<Entry> getTempVal3() {
        return tempVal3;
    }

    public void setTempVal3(ArrayList<Entry> tempVal3) {
        this.tempVal3 = tempVal3;
    }

    public ArrayList<Entry> getHumiVal0() {
        return humiVal0;
    }

    public void setHumiVal0(ArrayList<Entry> humiVal0) {
        this.humiVal0 = humiVal0;
    }

    public ArrayList<Entry> getHumiVal1() {
        return humiVal1;
    }

    public void setHumiVal1(ArrayList<Entry> humiVal1) {
        this.humiVal1 = humiVal1;
    }

    public ArrayList<Entry> getHumiVal2() {
        return humiVal2;
    }

    public void setHumiVal2(ArrayList<Entry> humiVal2) {
        this.humiVal2 = humiVal2;
    }

    public ArrayList<Entry> getHumiVal3() {
        return humiVal3;
    }

    public void setHumiVal3(ArrayList<Entry> humiVal3) {
        this.humiVal3 = humiVal3;
    }

    /**
     * Equals the size of tempVal0 after one successful parseData, unless a setter changed either
     * value.
     */
    public int getTempCount0() {
        return tempCount0;
    }

    public void setTempCount0(int tempCount0) {
        this.tempCount0 = tempCount0;
    }

    public int getTempCount1() {
        return tempCount1;
    }

    public void setTempCount1(int tempCount1) {
        this.tempCount1 = tempCount1;
    }

    public int getTempCount2() {
        return tempCount2;
    }

    public void setTempCount2(int tempCount2) {
        this.tempCount2 = tempCount2;
    }

    public int getTempCount3() {
        return tempCount3;
    }

    public void setTempCount3(int tempCount3) {
        this.tempCount3 = tempCount3;
    }

    public int getHumiCount0() {
        return humiCount0;
    }

    public void setHumiCount0(int humiCount0) {
        this.humiCount0 = humiCount0;
    }

    public int getHumiCount1() {
        return humiCount1;
    }

    public void setHumiCount1(int humiCount1) {
        this.humiCount1 = humiCount1;
    }

    public int getHumiCount2() {
        return humiCount2;
    }

    public void setHumiCount2(int humiCount2) {
        this.humiCount2 = humiCount2;
    }

    public int getHumiCount3() {
        return humiCount3;
    }

    public void setHumiCount3(int humiCount3) {
        this.humiCount3 = humiCount3;
    }

    /**
     * Returns null if parseData has not yet found any points.
     */
    public MinMaxTempValue getMinMaxTemp0() {
        return minMaxTemp0;
    }

    public void setMinMaxTemp0(MinMaxTempValue minMaxTemp0) {
        this.minMaxTemp0 = minMaxTemp0;
    }

    public MinMaxTempValue getMinMaxTemp1() {
        return minMaxTemp1;
    }

    public void setMinMaxTemp1(MinMaxTempValue minMaxTemp1) {
        this.minMaxTemp1 = minMaxTemp1;
    }

    public MinMaxTempValue getMinMaxTemp2() {
        return minMaxTemp2;
    }

    public void setMinMaxTemp2(MinMaxTempValue minMaxTemp2) {
        this.minMaxTemp2 = minMaxTemp2;
    }

    public MinMaxTempValue getMinMaxTemp3() {
        return minMaxTemp3;
    }

    public void setMinMaxTemp3(MinMaxTempValue minMaxTemp3) {
        this.minMaxTemp3 = minMaxTemp3;
    }

    /**
     * The week series has no count field; callers needing its length can use the list size.
     */
    public ArrayList<Entry> getTempVal4() {
        return tempVal4;
    }

    public void setTempVal4(ArrayList<Entry> tempVal4) {
        this.tempVal4 = tempVal4;
    }

    public ArrayList<Entry> getHumiVal4() {
        return humiVal4;
    }

    public void setHumiVal4(ArrayList<Entry> humiVal4) {
        this.humiVal4 = humiVal4;
    }

    /**
     * Set only by a successful parseData or this class's setter; null before either.
     */
    public MinMaxTempValue getMinMaxTemp4() {
        return minMaxTemp4;
    }

    public void setMinMaxTemp4(MinMaxTempValue minMaxTemp4) {
        this.minMaxTemp4 = minMaxTemp4;
    }
}
