package com.gallelor.weather.app.event;

/**
 * Event posted when the temperature unit changes. The field is package-visible and has no getter.
 */
public class TempUnitChangeEvent {
    String message;
    public TempUnitChangeEvent(String message){
        this.message = message;
    }
}
