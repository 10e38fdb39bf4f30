// Stand-in for the Vidonn bracelet SDK's service: keeps what the app writes; no bracelet is driven.
package com.vidonn.bt;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

public class Vidonn_BT_Service extends Service {
    private final IBinder binder = new LocalBinder();
    public String connectedAddress;
    public String[] date;
    public String[] personalInfo;
    public List<String> clock;
    public int historyReads;

    public class LocalBinder extends Binder {
        public Vidonn_BT_Service getService() {
            return Vidonn_BT_Service.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        return true;
    }

    /** Null for an empty code; otherwise an address made from the code. */
    public String pairBracelet(String code) {
        if (code == null || code.trim().isEmpty())
            return null;
        long v = code.trim().hashCode() & 0xFFFFFFFFL;
        return String.format("00:00:%02X:%02X:%02X:%02X", v >> 24, (v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF);
    }

    public void connectBracelet(String address) {
        if (address != null && !address.isEmpty())
            connectedAddress = address;
    }

    public boolean isconnectPeripheral() {
        return connectedAddress != null;
    }

    public void disconnect() {
        connectedAddress = null;
    }

    public void readHistory() {
        historyReads++;
    }

    public void readCurrentValue() {
    }

    public void writeDate(String yyyy, String MM, String dd, String HH, String mm, String ss) {
        date = new String[]{yyyy, MM, dd, HH, mm, ss};
    }

    public void writePersonalInfo(String height, String weight, String gender, String age, String goal) {
        personalInfo = new String[]{height, weight, gender, age, goal};
    }

    public void writeClock(List<String> clockData) {
        if (clockData != null)
            clock = clockData;
    }
}
