/*
 * Carries a BLE connection status together with the MyGadget it concerns; both values come from
 * the constructor and can be replaced later through the setters.
 */
package com.gallelor.weather.app.event;

import com.gallelor.weather.app.model.MyGadget;

public class BLEStateChangeEvent {

    public enum STATUS{IDLE, CONNECT_FAIL, CONNECTED, DISCONNECTED, NOTIFY, READ, BLE_ON, BLE_OFF, WRITE_DONE}
    /**
     * The constructor always overwrites the IDLE default with the status it is given, null
     * included.
     */
    private STATUS state = STATUS.IDLE;
    private MyGadget myGadget;
    public BLEStateChangeEvent(STATUS s, MyGadget g) {
        state = s;
        myGadget = g;
    }

    public STATUS getState() {
        return state;
    }

    public void setState(STATUS state) {
        this.state = state;
    }

    public MyGadget getMyGadget() {
        return myGadget;
    }

    public void setMyGadget(MyGadget myGadget) {
        this.myGadget = myGadget;
    }
}
