/*
 * Event object holding only a message string, package-visible and with no getter.
 */
package com.gallelor.weather.app.event;

public class SettingChangeEvent {
    String message;
    public SettingChangeEvent(String message){
        this.message = message;
    }
}
