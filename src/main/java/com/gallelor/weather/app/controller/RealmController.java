/*
 * Stores and reads two kinds of Realm records: measurement points, matched by the "MACAddr" field,
 * and per-device configuration (GadgetData), matched by "macAddress" or "identifier". Every method
 * opens its own default Realm instance. Writes run in a transaction, synchronous except in
 * saveConfiguration, which is asynchronous. The query field names are plain strings, so they must
 * match the model field names exactly or Realm rejects the query. The static lookups let other
 * classes, such as UnitManager, fetch a device's stored configuration by address without holding a
 * controller instance.
 */
package com.gallelor.weather.app.controller;

import android.util.Log;

import com.gallelor.weather.app.model.GadgetData;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.gallelor.weather.app.model.MyGadget;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class RealmController {

    private static final String TAG = "RealmController";
    /**
     * Holds the listener given to setRealmDBListener; it stays null until that setter is called.
     */
    private OnRealmDBListener mOnRealmDBListener;

    public RealmController() {

    }

    public void saveDataPoint(final RealmList<MeasurementDataPoint> measurementDataPointList) {

        Realm realm = Realm.getDefaultInstance();
        // The address of the first point is used only in the log line, on the assumption that a
        // batch belongs to one device; an empty list yields null here.
        final String MACAddr = measurementDataPointList.size() != 0
                ? measurementDataPointList.get(0).getMACAddr() : null;
        // An empty list skips the transaction entirely, but the instance is still closed below.
        if (measurementDataPointList.size() != 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    //保存历史数据
                    Log.d(TAG, "execute: Save DataPoint into DB, size: "
                            + measurementDataPointList.size()
                            + " MAC: "+ MACAddr);
                    // copyToRealmOrUpdate inserts new points and overwrites stored ones that share
                    // a primary key, so saving a duplicate point replaces it rather than adding a
                    // second copy.
                    realm.copyToRealmOrUpdate(measurementDataPointList);
                }

            });
        }
        realm.close();
    }


    public void deleteSavedDataOPoint(final String MACAddr) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Selects every point of this device, whatever its timestamp; an address with no
                // points gives an empty result, and the method then only logs.
                RealmResults<MeasurementDataPoint>  realmResult = realm.where(MeasurementDataPoint.class).equalTo("MACAddr", MACAddr).findAll();
                if (realmResult.size() != 0) {
                    Log.d(TAG, "execute: Existing DataPoint in DB, size: "
                            + realmResult.size()
                            + " MAC: " + MACAddr);
                    realmResult.deleteAllFromRealm();
                }
                Log.d(TAG, "execute: Deleted all saved data point");
            }
        });
        realm.close();
    }

    public RealmList<MeasurementDataPoint> getDataPoint(String MACAddr) {
        Realm realm = Realm.getDefaultInstance();
        RealmList<MeasurementDataPoint> realmList = new RealmList<>();

        // Results are ordered newest first, so index 0 of the returned list is the latest reading.
        RealmResults<MeasurementDataPoint> realmResults = realm.where(MeasurementDataPoint.class)
                .equalTo("MACAddr", MACAddr).findAll()
                .sort("timestamp", Sort.DESCENDING);

        Log.d(TAG, "getDataPoint: MACAddr = " + MACAddr + ", size " + realmResults.size());
        if (realmResults.size() == 0)
            Log.d(TAG, "execute: MeasureDatapoint = 0");
        else {
            // The matched objects are copied into a fresh RealmList, so the caller gets a plain
            // list and not the live query result; with no match it gets an empty list, never null.
            realmList.addAll(realmResults.subList(0, realmResults.size()));
        }
        return realmList;
    }

    public RealmList<MeasurementDataPoint> getDataPoint(String MACAddr, long start, long end){
        Realm realm = Realm.getDefaultInstance();
        RealmList<MeasurementDataPoint> realmList = new RealmList<>();

        // Both bounds are inclusive: with start 100 and end 200, points stamped exactly 100 or 200
        // are returned, newest first.
        RealmResults<MeasurementDataPoint> realmResults = realm.where(MeasurementDataPoint.class)
                                                        .equalTo("MACAddr", MACAddr)
                                                        .greaterThanOrEqualTo("timestamp", start)
                                                        .lessThanOrEqualTo("timestamp", end).findAll()
                                                        .sort("timestamp", Sort.DESCENDING);

        Log.d(TAG, "getDataPoint: MACAddr = " + MACAddr + ", size " + realmResults.size());
        if (realmResults.size() == 0)
            Log.d(TAG, "execute: MeasureDatapoint = 0");
        else {
            realmList.addAll(realmResults.subList(0, realmResults.size()));
        }
        return realmList;
    }

    public int getDataPointSize(String MACAddr) {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<MeasurementDataPoint> realmResults = realm.where(MeasurementDataPoint.class)
                                .equalTo("MACAddr", MACAddr).findAll()
                                .sort("timestamp", Sort.DESCENDING);

        // The count is read into an int before close, because a primitive stays valid after the
        // instance is released.
        int size = realmResults.size();
        realm.close();
        return size;
    }

    public void saveConfiguration(final GadgetData gadgetData) throws NullPointerException {
        Realm realm = Realm.getDefaultInstance();

        // The null check fails fast before any transaction is queued.
        if (gadgetData == null) throw new NullPointerException("Gadget Data isn't initialized");

        // The write runs on a background thread, so the record may not be stored yet when this
        // method returns.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(gadgetData);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Same write as saveConfiguration, but it blocks until committed, so a read straight after it
     * sees the new record.
     */
    public void saveConfigurationSync(final GadgetData gadgetData) throws NullPointerException{
        if (gadgetData == null) throw new NullPointerException("Gadget Data isn't initialized");
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(gadgetData);
            }
        });
        realm.close();
    }

    public void deleteConfigurationSync(final GadgetData gadgetData) throws NullPointerException {
        if (gadgetData == null) throw new NullPointerException("Gadget Data isn't initialized");
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Deletes every configuration whose macAddress equals the given object's address,
                // not just one, so duplicates are removed too.
                RealmResults<GadgetData> result = realm.where(GadgetData.class).equalTo("macAddress", gadgetData.getMacAddress()).findAll();
                if (result != null && result.size() > 0)
                    result.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    public static ArrayList<GadgetData> getAllGadgetDataList(){
        Realm realm = Realm.getDefaultInstance();
        // refresh brings this instance up to the latest committed state, so writes made on other
        // threads, such as the asynchronous saveConfiguration, become visible.
        realm.refresh();
        RealmResults<GadgetData> realmResult = realm.where(GadgetData.class).findAll();
        ArrayList<GadgetData> gadgetDataArrayList = new ArrayList<>();

        for (int i = 0; i < realmResult.size(); i++) {

            GadgetData gadgetData = realmResult.get(i);

            // Each stored record gets a MyGadget built from its own temperature, humidity, address
            // and timestamp, so callers receive configuration and latest reading together.
            MyGadget myGadget = new MyGadget();
            myGadget.setTemperature(gadgetData.getTemperature());
            myGadget.setHumidity(gadgetData.getHumidity());
            myGadget.setMACAddr(gadgetData.getMacAddress());
            myGadget.setTimestamp(gadgetData.getTimestamp());

            gadgetData.setMyGadget(myGadget);
            gadgetDataArrayList.add(gadgetData);
        }
        return gadgetDataArrayList;
    }

    public static GadgetData getGadgetDataByAddress(String address) {
        Realm realm = Realm.getDefaultInstance();
        // findFirst returns null when no record has this address, so callers must handle a missing
        // device.
        realm.refresh();
        return realm.where(GadgetData.class).equalTo("macAddress", address).findFirst();
    }

    public static String getDeviceIdentifierInDB(String macAddress) {

        Realm realm = Realm.getDefaultInstance();
        String devName = null;
        GadgetData gdata = realm.where(GadgetData.class).equalTo("macAddress", macAddress).findFirst();
        if (gdata != null) {
            // The identifier is read out before close, because a Realm object cannot be read once
            // its instance is closed.
            devName = gdata.getIdentifier();
        }
        realm.close();
        return devName;
    }

    public static String getDeviceAddressInDB(String devName) {
        Realm realm = Realm.getDefaultInstance();
        String macAddress = null;
        // Reverse of the lookup above: finds a device by its identifier; if several share it, only
        // the first match's address is returned.
        GadgetData gdata = realm.where(GadgetData.class).equalTo("identifier", devName).findFirst();
        if (gdata != null) {
            macAddress = gdata.getMacAddress();
        }
        realm.close();
        return macAddress;
    }

    public static boolean deviceIsExistingInDB(String macAddress) {
        Realm realm = Realm.getDefaultInstance();
        // Only whether the object is null is tested after close; no field is read from it.
        GadgetData result = realm.where(GadgetData.class).equalTo("macAddress", macAddress).findFirst();
        realm.close();
        if (result != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean dbHasDevice() {
        Realm realm = Realm.getDefaultInstance();
        // Any stored configuration counts, so one device is enough to return true.
        GadgetData result = realm.where(GadgetData.class).findFirst();
        realm.close();

        if (result != null)
            return true;
        else
            return false;
    }

    /**
     * Seeds three sample devices with set temperature and humidity values; each one is added only
     * if its address is not already stored, so repeated calls do not duplicate them.
     */
    public void fakeDevices() {
        if (!deviceIsExistingInDB("36:35:34:33:32:31")) {
            GadgetData data = new GadgetData("36:35:34:33:32:31", "FakeDevice1");
            data.setTemperature(24.0f);
            data.setHumidity(72.9f);
            saveConfiguration(data);
        }
        if (!deviceIsExistingInDB("36:35:34:33:32:32")) {
            GadgetData data = new GadgetData("36:35:34:33:32:32", "FakeDevice2");
            data.setTemperature(-8.0f);
            data.setHumidity(38.8f);
            saveConfiguration(data);
        }
        if (!deviceIsExistingInDB("36:35:34:33:32:33")) {
            GadgetData data = new GadgetData("36:35:34:33:32:33", "FakeDevice3");
            data.setTemperature(-18.0f);
            data.setHumidity(8.1f);
            saveConfiguration(data);
        }
    }

    public void setRealmDBListener(OnRealmDBListener listener){
        mOnRealmDBListener = listener;
    }

    /**
     * Callback contract for completed saves of data points and of configuration, each reported
     * with the device's address.
     */
    public interface OnRealmDBListener {
        void onSaveDataPointCompleted(String MACAddr);
        void onSaveConfigurationCompleted(String MACAddr);
    }

}
