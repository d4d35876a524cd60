package com.gallelor.weather.app.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new id for each alarm notification, so alarms stack instead of replacing each other.
 */
public class NotificationID {
    private static final AtomicInteger c = new AtomicInteger(0);

    public static int getID() {
        return c.incrementAndGet();
    }
}
