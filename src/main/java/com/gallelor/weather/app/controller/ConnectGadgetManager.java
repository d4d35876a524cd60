/*
 * Tracks gadgets in three lists (connected, found and advertising), each matched by the address
 * from getMyGadget().getMACAddr(), with a linear scan for every lookup. The lists are static
 * fields, but only the private constructor creates them, so getInstance must run once before any
 * static isDeviceIn check. Gadgets enter the found list through addFoundDevice and are copied to
 * the connected list by moveMyGadgetManagerFromFoundToConnectedList.
 * removeMyGadgetManagerConnectFail drops found gadgets whose gadget reports a connect failure. The
 * getters return the live lists themselves, so changes made by callers show up here directly.
 */
package com.gallelor.weather.app.controller;

import android.util.Log;

import java.util.ArrayList;

// this class manages the connected, found and advertising MyGadgetManager lists
public class ConnectGadgetManager {
    /**
     * Static, yet assigned in the constructor, so each list stays null until getInstance first
     * creates the instance.
     */
    public static ArrayList<MyGadgetManager> connectedMyGadgetManagerList;
    public static ArrayList<MyGadgetManager> foundMyGadgetManagerList;
    public static ArrayList<MyGadgetManager> advertisingMyGadgetManagerList;
    private static ConnectGadgetManager instance;

    private static final String TAG = "ConnectGadgetManager";

    private ConnectGadgetManager() {
        this.connectedMyGadgetManagerList = new ArrayList<>();
        this.foundMyGadgetManagerList = new ArrayList<>();
        this.advertisingMyGadgetManagerList = new ArrayList<>();
    }

    /**
     * The first call creates the single instance, which also allocates the three static lists;
     * later calls return that same object.
     */
    public static ConnectGadgetManager getInstance() {
        // create the instance if not exist
        if (instance == null) {
            instance = new ConnectGadgetManager();
        }
        return instance;
    }


    /**
     * Copies every found entry with a matching address into the connected list. The entry also
     * stays in the found list, and addConnectedDevice skips it if that address is already
     * connected.
     */
    public void moveMyGadgetManagerFromFoundToConnectedList(String mMacAddr) {
        for (MyGadgetManager mgm : foundMyGadgetManagerList) {
            if (mgm.getMyGadget().getMACAddr().equals(mMacAddr)) {
                Log.d(TAG, "moveMyGadgetManagerFromFoundToConnectedList: ");
                addConnectedDevice(mgm);
            }
        }
    }

    public void removeMyGadgetManagerConnectFail() {
        // iterate over a copy, subFoundDevice removes from the found list
        for (MyGadgetManager mgm : new ArrayList<>(foundMyGadgetManagerList)) {
            if (mgm.getMyGadget().isConnectFail()) {
                subFoundDevice(mgm.getMyGadget().getMACAddr());
            }
        }
    }

    // check device already exist or not
    public static boolean isDeviceInConnectedList(MyGadgetManager mgm) {
        // Compares address strings, so a different MyGadgetManager object for the same gadget
        // address still counts as present.
        for (MyGadgetManager mgmExist : connectedMyGadgetManagerList) {
            if (mgmExist.getMyGadget().getMACAddr().equals(mgm.getMyGadget().getMACAddr())) {
                return true;
            }
        }

        return false;
    }

    // check device already exist or not
    public static boolean isDeviceInFoundList(MyGadgetManager mgm) {
        for (MyGadgetManager mgmExist : foundMyGadgetManagerList) {
            if (mgmExist.getMyGadget().getMACAddr().equals(mgm.getMyGadget().getMACAddr())) {
                return true;
            }
        }

        return false;
    }

    // check device already exist or not
    public static boolean isDeviceInAdvertisingList(MyGadgetManager mgm) {
        for (MyGadgetManager mgmExist : advertisingMyGadgetManagerList) {
            if (mgmExist.getMyGadget().getMACAddr().equals(mgm.getMyGadget().getMACAddr())) {
                return true;
            }
        }

        return false;
    }

    // check device already exist or not
    public static boolean isDeviceInConnectedList(String mMacAddr) {
        for (MyGadgetManager mgmExist : connectedMyGadgetManagerList) {
            // A null argument matches nothing, because String.equals returns false for null.
            if (mgmExist.getMyGadget().getMACAddr().equals(mMacAddr)) {
                return true;
            }
        }

        return false;
    }

    // check device already exist or not
    public static boolean isDeviceInFoundList(String mMacAddr) {
        for (MyGadgetManager mgmExist : foundMyGadgetManagerList) {
            if (mgmExist.getMyGadget().getMACAddr().equals(mMacAddr)) {
                return true;
            }
        }

        return false;
    }

    // add new device
    public void addConnectedDevice(MyGadgetManager mgm) {
        // Adding the same address twice keeps only the first entry.
        if (!isDeviceInConnectedList(mgm)) {
            connectedMyGadgetManagerList.add(mgm);
        }
    }

    public void subConnectedDevice(MyGadgetManager mgm) {
        // Removes the entry only when no found entry shares its address; the removal itself uses
        // the list's object equality, not the address.
        if (!isDeviceInFoundList(mgm)) {
            connectedMyGadgetManagerList.remove(mgm);
        }
    }

    public void subConnectedDevice(String mMacAddr) {
        for (MyGadgetManager mgm : connectedMyGadgetManagerList) {
            if (mgm.getMyGadget().getMACAddr().equals(mMacAddr)) {
                Log.d(TAG, "subConnectedDevice: ");
                // Breaking right after the removal is required, because continuing a for-each over
                // a modified ArrayList throws ConcurrentModificationException; only the first
                // match is removed.
                connectedMyGadgetManagerList.remove(mgm);
                break;
            }
        }
    }

    // add new device
    public void addFoundDevice(MyGadgetManager mgm) {
        // Consults only the connected list, so a gadget whose address is already connected is not
        // added to the found list.
        if (!isDeviceInConnectedList(mgm)) {
            foundMyGadgetManagerList.add(mgm);
        }
    }

    // remove device
    public void subFoundDevice(String mMacAddr) {
        for (MyGadgetManager mgm : foundMyGadgetManagerList) {
            if (mgm.getMyGadget().getMACAddr().equals(mMacAddr)) {
                Log.d(TAG, "subFoundDevice: ");
                // Uses the same remove-then-break pattern as subConnectedDevice(String), and for
                // the same reason.
                foundMyGadgetManagerList.remove(mgm);
                break;
            }
        }
    }

    public void subFoundDevice(MyGadgetManager mgm) {
        Log.d(TAG, "subFoundDevice: ");
        // Removes by object equality and logs whether or not anything was removed.
        foundMyGadgetManagerList.remove(mgm);
    }

    /**
     * Returns the first found entry with this address, or null when none matches.
     */
    public MyGadgetManager getFoundDeviceByMacAddr(String mMacaddr) {
        for (MyGadgetManager mgm : foundMyGadgetManagerList) {
            if (mgm.getMyGadget().getMACAddr().equals(mMacaddr)) {
                return mgm;
            }
        }
        return null;
    }

    // add new device or replace the existing one with the same address
    public void addAdvertisingDevice(MyGadgetManager mgm) {
        // A known address is replaced: the old entry is removed and the new one is appended, so it
        // moves to the end, and returning at once keeps the loop off the modified list. Example:
        // [B, A] plus B' with B's address gives [A, B'].
        if (isDeviceInAdvertisingList(mgm)) {
            for (MyGadgetManager mgmExist : advertisingMyGadgetManagerList) {
                if (mgmExist.getMyGadget().getMACAddr().equals(mgm.getMyGadget().getMACAddr())) {
                    advertisingMyGadgetManagerList.remove(mgmExist);
                    advertisingMyGadgetManagerList.add(mgm);
                    return;
                }
            }
        } else {
            advertisingMyGadgetManagerList.add(mgm);
        }
    }

    // remove device
    public void subAdvertisingDevice(String mMacAddr) {
        for (MyGadgetManager mgm : advertisingMyGadgetManagerList) {
            if (mgm.getMyGadget().getMACAddr().equals(mMacAddr)) {
                Log.d(TAG, "subFoundDevice: ");
                advertisingMyGadgetManagerList.remove(mgm);
                break;
            }
        }
    }

    public void subAdvertisingDevice(MyGadgetManager mgm) {
        Log.d(TAG, "subAdvertisingDevice: ");
        advertisingMyGadgetManagerList.remove(mgm);
    }

    /**
     * Returns the first advertising entry with this address, or null.
     */
    public MyGadgetManager getAdvertisingDeviceByMacAdder(String macAddr) {
        for (MyGadgetManager mgm : advertisingMyGadgetManagerList) {
            if (mgm.getMyGadget().getMACAddr().equals(macAddr)) {
                return mgm;
            }
        }
        return null;
    }

    public void clearConnectedDevice() {
        // Empties the shared list in place, so references already handed out by the getters see
        // the empty list too.
        this.connectedMyGadgetManagerList.clear();
    }

    public void clearFoundDevice() {
        this.foundMyGadgetManagerList.clear();
    }

    public void clearAdvertisingDevice() {
        this.advertisingMyGadgetManagerList.clear();
    }


    public int getConnectedDeviceNumber() {
        return this.connectedMyGadgetManagerList.size();
    }

    public int getFoundDeviceNumber() {
        return this.foundMyGadgetManagerList.size();
    }

    public int getAdvertisingDeviceNumber() {
        return this.advertisingMyGadgetManagerList.size();
    }


    public ArrayList<MyGadgetManager> getConnectedMyGadgetManagerList() {
        // Returns the live static list, not a copy.
        return connectedMyGadgetManagerList;
    }

    public ArrayList<MyGadgetManager> getFoundMyGadgetManagerList() {
        return foundMyGadgetManagerList;
    }

    public ArrayList<MyGadgetManager> getAdvertisingMyGadgetManagerList() {
        return advertisingMyGadgetManagerList;
    }

    /**
     * Returns the first connected entry with this address, or null.
     */
    public MyGadgetManager getConnectedMyGadgetManagerByMacAddr(String mMacaddr) {
        for (MyGadgetManager mgm : connectedMyGadgetManagerList) {
            if (mgm.getMyGadget().getMACAddr().equals(mMacaddr)) {
                return mgm;
            }
        }
        return null;
    }
}
