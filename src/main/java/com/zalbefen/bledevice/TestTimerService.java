/*
 * Generates fake sensor traffic for testing. Once started, the service runs a timer that fires
 * every 500 ms and broadcasts randomly generated data for each test flag in Settings that is on: a
 * heart rate, a running Vidonn step/distance/calorie string, and a Vicro response dated up to a
 * week back. The flags are read on every tick, so changing them takes effect without a restart.
 * Binding returns the service instance through LocalBinder, and destroying the service cancels the
 * timer.
 */
package com.zalbefen.bledevice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bribenia.gnc_fitness.Settings;
import com.bribenia.gnc_fitness.ui.VicroResponse;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TestTimerService extends Service {
    private final IBinder localBinder = new LocalBinder();
    private Random random;
    /**
     * These totals are never reset, so they keep growing across ticks and across repeated starts
     * of the service.
     */
    private int steps = 0;
    private int distance = 0;
    private int calories;
    private Timer timer;
    public TestTimerService() {
        random = new Random();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    public class LocalBinder extends Binder {
        public TestTimerService getService() {
            return TestTimerService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start replaces the running timer instead of adding a second one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (Settings.testHRM) {
                    sendHeartData();
                }
                if (Settings.testVIDDON_REALTIME) {
                    sendViddonData();
                }
                if (Settings.testVICRO) {
                    sendVicro();
                }
            }

        };

        // The first run happens immediately and later runs follow every 500 ms on the Timer's own
        // background thread. START_NOT_STICKY means the system does not recreate the service if it
        // is killed.
        timer.schedule(timerTask, 0, 500);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void sendVicro() {
        Calendar calendar = Calendar.getInstance();
        // Goes back between 0 and 167 hours, which keeps the timestamp within the past week; the
        // value passed to getIntent below is 0–199.
        calendar.add(Calendar.HOUR_OF_DAY, - random.nextInt(168));
        VicroResponse vr = new VicroResponse();
        Intent si = vr.getIntent(random.nextInt(200), calendar);
        sendBroadcast(si);
    }

    private void sendViddonData() {
        Intent mIntent = new Intent("com.vidonn.bt.dq_DATA");
        steps += random.nextInt(5);
        distance += random.nextInt(100);
        calories += random.nextInt(100);
        // The payload is the comma-separated string "a,steps,distance,calories", carried in an
        // extra under the same key as the action.
        String data ="a," + steps + "," +distance+"," +calories;
        mIntent.putExtra("com.vidonn.bt.dq_DATA", data);
        sendBroadcast(mIntent);
    }

    private void sendHeartData() {
        Intent mIntent = new Intent("com.gnc.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE");
        // The heart rate is a random 0–99, sent as a string.
        mIntent.putExtra("com.gnc.bluetooth.le.EXTRA_DATA", String.valueOf(random.nextInt(100)));
        sendBroadcast(mIntent);
    }
}
