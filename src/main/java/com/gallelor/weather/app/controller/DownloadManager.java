/*
 * Turns history packets from a gadget into timestamped humidity and temperature values and tracks
 * download progress. Once the downloaded count reaches the expected count, it merges the two
 * series into measurement points and saves them through RealmController. handleDownloadedData
 * checks each packet, reads its little-endian sequence number, and files the float samples by
 * characteristic UUID. On every second packet it calls updateDownloadProgress. Counts, lists,
 * progress and the timer live on the MyGadget, and the single registered OnDownloadListener
 * receives progress, completion and no-data callbacks.
 */
package com.gallelor.weather.app.controller;

import android.util.Log;

import androidx.annotation.NonNull;

import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MyGadget;
import com.gallelor.weather.app.model.RTHSensorValue;
import com.gallelor.weather.app.utils.LittleEndianExtractor;
import com.gallelor.weather.app.utils.TimeAndDate;

import io.realm.RealmList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    // Singleton instance
    private static DownloadManager instance;

    private static final String TAG = "DownloadManager";

    // Byte size of one sample
    private static final byte DATA_POINT_SIZE = 4;
    /**
     * The only listener; setDownloadListener replaces it, and while it is null every callback is
     * skipped.
     */
    private OnDownloadListener mDownloadListener;

    private DownloadManager() {
    }

    /**
     * The instance is created lazily, so all callers share one object and therefore one listener.
     */
    public static DownloadManager getInstance() {
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    public void handleDownloadedData(MyGadget myGadget, String characterUUID, byte[] downloadedData) {
        // A packet needs the 4-byte sequence header plus at least one 4-byte sample, in whole
        // 4-byte units: 12 bytes gives two samples, while 4 or 10 bytes are rejected. This also
        // guarantees that downloadedValues.get(0) exists below.
        if (downloadedData.length < 2 * DATA_POINT_SIZE
                || downloadedData.length % DATA_POINT_SIZE > 0) {
            Log.e(TAG, "parseHistoryValue -> Received History value does not have a valid length.");
            return;
        }

        int sequence = extractSequenceNumber(downloadedData);
        Log.d(TAG, "handleDownloadedData: sequence = " + sequence);
        List<RTHSensorValue> downloadedValues = parseDownloadedDate(myGadget, characterUUID, downloadedData, sequence);
        Log.d(TAG, "handleDownloadedData: downloadedValues.size() = " + downloadedValues.size());

        // Every parsed value carries the characterUUID passed in, so this routes the whole packet:
        // one UUID goes to the humidity list, the other to the temperature list, and any other is
        // only logged.
        if (downloadedValues.get(0).getCharacterUUID().equals("00001235-4ae7-44c4-b235-b75e375084b8")) {
            for (RTHSensorValue humiValue : downloadedValues) {
                myGadget.getHumiList().add(humiValue);
            }
        } else if (downloadedValues.get(0).getCharacterUUID().equals("00002235-4ae7-44c4-b235-b75e375084b8")) {
            for (RTHSensorValue tempValue : downloadedValues) {
                myGadget.getTempList().add(tempValue);
            }
        } else
            Log.d(TAG, "handleDownloadedData: Wrong Character");

        // progress is updated once both temperature and humidity packets have arrived
        myGadget.setmNrOfAppear(myGadget.getmNrOfAppear() + 1);
        // The counter rises on every valid packet, even an unrecognised one. Progress is therefore
        // computed on each second packet from that packet's own sequence and length, and then the
        // counter resets.
        if (myGadget.getmNrOfAppear() == 2) {
            myGadget.setmNrOfAppear(0);

            updateDownloadProgress(myGadget, downloadedData);
        }
    }

    /**
     * Samples run from newest to oldest. The sample at byte offset i lies (i/4 - 1) + (sequence -
     * 1) logger intervals before mNewestSampleTimeMs. Example: sequence 3, interval 600000 ms and
     * offset 8 give 1 + 2 = 3 intervals, so newest minus 1800000 ms.
     */
    private List<RTHSensorValue> parseDownloadedDate(MyGadget myGadget, String characterUUID, byte[] downloadedData, int sequence) {
        long currentTimeStampMs;
        float currentDownloadValue;
        List<RTHSensorValue> downloadedValues = new ArrayList<>();

        for (int i = DATA_POINT_SIZE; i < downloadedData.length; i += DATA_POINT_SIZE) {
            // The cast to long makes the multiplication 64-bit, so a large interval times a high
            // sample index cannot overflow int.
            currentTimeStampMs = myGadget.getmNewestSampleTimeMs() - (long) myGadget.getmLoggerIntervalMs() *
                    ((i / DATA_POINT_SIZE - 1) + (sequence - 1));
            currentDownloadValue = LittleEndianExtractor.extractFloat(downloadedData, i);

            Log.d(TAG, "parseDownloadedDate: Time: " + TimeAndDate.convertMilisecondToTimeAndDate(currentTimeStampMs) +
                    ", timestamp " + currentTimeStampMs + ", downloadedValue " + currentDownloadValue);
            downloadedValues.add(new RTHSensorValue(currentTimeStampMs, characterUUID, currentDownloadValue));
        }
        return downloadedValues;
    }

    private int updateDownloadProgress(MyGadget myGadget, byte[] downloadedData) {
        int sequence = extractSequenceNumber(downloadedData);
        int numbersParsedElement = downloadedData.length / DATA_POINT_SIZE - 1;
        String macAddr = myGadget.getMACAddr();

        // The sequence is 1-based, as in parseDownloadedDate. Example: sequence 1 with 4 samples
        // sets 4; with 40 to download, progress is 10.
        myGadget.setmNrOfElementsDownloaded(sequence - 1 + numbersParsedElement);
        Log.d(TAG, "updateDownloadProgress: " + myGadget.getmNrOfElementsDownloaded() + "/"
                + myGadget.getmNrOfElementsToDownload() + ", sequence: " + sequence
                + ", numbersParsedElement " + numbersParsedElement);
        // set the download progress
        myGadget.setmDownloadProgress(
                ((float) (myGadget.getmNrOfElementsDownloaded()) / myGadget.getmNrOfElementsToDownload()) * 100);
        Log.d(TAG, "updateDownloadProgress: per: " + myGadget.getmDownloadProgress());

        // The value reported is capped at 100 even when sequence plus samples overshoots the
        // expected count.
        if (mDownloadListener != null)
            mDownloadListener.onDownloadProgress(
                    macAddr,
                    myGadget.getmDownloadProgress() >= 100 ? 100 : myGadget.getmDownloadProgress());

        if (myGadget.getmNrOfElementsDownloaded() >= myGadget.getmNrOfElementsToDownload()) {
            myGadget.setmDownloadProgress(100);
            onDownloadComplete(myGadget);
        }

        return sequence;
    }

    /**
     * Reads the first four bytes as a little-endian int, so bytes 02 00 00 00 give sequence 2; the
     * array must hold at least four bytes.
     */
    private int extractSequenceNumber(@NonNull byte[] downloadedValue) {
        int[] sequence = new int[1];
        byte[] seq = new byte[DATA_POINT_SIZE];
        System.arraycopy(downloadedValue, 0, seq, 0, DATA_POINT_SIZE);
        ByteBuffer wrapped = ByteBuffer.wrap(seq).order(ByteOrder.LITTLE_ENDIAN);
        wrapped.asIntBuffer().get(sequence);
        return sequence[0];
    }

    /**
     * Rebuilds the gadget's data points from scratch, saves them, and reports what Realm now holds
     * for this address. It then returns the gadget to IDLE and stops its timeout timer.
     */
    private void onDownloadComplete(MyGadget myGadget) {
        Log.d(TAG, "onDownloadComplete: Temp/Humi list size: " + myGadget.getTempList().size() + "/" + myGadget.getHumiList().size());
        myGadget.setmDownloadProgress(100);

        if (!myGadget.getDataPoints().isEmpty())
            myGadget.getDataPoints().clear();

        MeasurementDataPoint intermDataPoint;
        // Pairs each humidity value with the first temperature value that has the same timestamp,
        // and drops unmatched humidity values. Inserting at index 0 reverses the humidity list's
        // order.
        for (RTHSensorValue humiVal: myGadget.getHumiList()) {
            for (RTHSensorValue tempVal: myGadget.getTempList()) {
                if (humiVal.getTimestamp() == tempVal.getTimestamp()) {
                    intermDataPoint = new MeasurementDataPoint(humiVal.getTimestamp(), myGadget.getBLEGadget().getDevice().getAddress());
                    intermDataPoint.setTemperature(tempVal.getDownloadedValue());
                    intermDataPoint.setHumidity(humiVal.getDownloadedValue());

                    myGadget.getDataPoints().add(0, intermDataPoint);
                    break;
                }
            }
        }

        // save data point to realm database
        if (myGadget.getDataPoints().size() != 0)
            new RealmController().saveDataPoint(myGadget.getDataPoints());

        // The listener receives the points read back from Realm for this address, not the list
        // just built.
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadComplete(myGadget.getMACAddr(),
                    new RealmController().getDataPoint(myGadget.getMACAddr()));
        }

        // set download state
        myGadget.setmDownloadState(MyGadget.DownloadState.IDLE);

        // cancel timeout timer
        if (myGadget.getmDownloadTimer() != null) {
            // Clearing the reference afterwards lets the null check skip this step on any later
            // completion.
            myGadget.getmDownloadTimer().cancel();
            myGadget.setmDownloadTimer(null);
        }
    }

    public void onDownloadNoData(MyGadget myGadget) {
        // Only forwards the gadget to the listener; no download state changes here.
        if (mDownloadListener != null)
            mDownloadListener.onDownloadNoData(myGadget);
    }

    private void onDownloadFailed(MyGadget myGadget) {

    }

    public void setDownloadListener(OnDownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    /**
     * Each callback identifies the gadget by its MAC address, except onDownloadNoData, which
     * receives the gadget itself.
     */
    public interface OnDownloadListener {
        void onDownloadProgress(String mMacAddr, float progress);

        void onDownloadComplete(String mMacAddr, RealmList<MeasurementDataPoint> dataPoints);

        void onDownloadNoData(MyGadget myGadget);

        void onDownloadFailed(String mMacAddr);
    }
}
