package com.gallelor.weather.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAndDate {
    long miliseconds;
    String stringMiliseconds ;

    /**
     * Writes the digits in HHmmssddMMyyyy order in the default time zone, then reads that string
     * as a number; a double holds all 14 digits.
     */
    public static double convertMilisecondToFloatTime(long miliseconds) {
        Date date = new Date(miliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmssddMMyyyy");
        String output = sdf.format(date);
        double floatTime = Double.valueOf(output);
        return floatTime;
    }

    /**
     * Returns null when the number's text does not parse as HHmmssddMMyyyy. Otherwise the result is
     * formatted as in convertMilisecondToTimeAndDate.
     */
    public static String convertFloatToString(double time, String target) {
        // All 14 digits, with the hour's leading zero and no exponent.
        String tempTime = String.format(Locale.US, "%014.0f", time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmssddMMyyyy");
        try {
            Date date = dateFormat.parse(tempTime);
            long miliseconds = date.getTime();
            return convertMilisecondToTimeAndDate(miliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String convertMilisecondToTimeAndDate(long miliseconds) {
        Date date = new Date(miliseconds);
        // Time comes before the date, separated by " --- ", in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss --- dd/MM/yyyy");
        return sdf.format(date);
    }

    public static String convertMilisecondToTimeAndDate(long miliseconds, String pattern) {
        Date date = new Date(miliseconds);
        // pattern uses SimpleDateFormat syntax, and an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String convertToHourAndMinute(long miliseconds) {
        Date date = new Date(miliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String convertToDayInWeek(long miliseconds) {
        Date date = new Date(miliseconds);
        // Gives the full month name and two-digit day in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
        return sdf.format(date);
    }

}
