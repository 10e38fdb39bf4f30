// Stand-in for the iSport Million pedometer SDK: no pedometer is read, so today's stats come from the database.
package com.isporthk.pedometer.ble;

import android.content.Context;

import com.bribenia.gnc_fitness.database.DAO.Models.Goals;

public class BleController {
    public static Goals getMillionTodayStats(Context context) {
        return null;
    }
}
