/*
 * Formats the time as hour:minute:second, padding values below 10 with a zero; sec 5, min 3, hour
 * 12 gives "12:03:05".
 */
package com.bribenia.gnc_fitness;

public class Utils {

    public static String getTimeStringFrom(int sec, int min, int hour) {
        String timeString = "";
        timeString += hour > 9 ? "" + hour : "0" + hour;
        timeString += min > 9 ? ":" + min : ":0" + min;
        timeString += sec > 9 ? ":" + sec : ":0" + sec;
        return timeString;
    }
}
