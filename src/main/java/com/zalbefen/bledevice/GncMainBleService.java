/*
 * Bound service for Bluetooth LE: clients get it through LocalBinder, call initialize first, then
 * scan, connect the heart-rate sensor or connect a pedometer. Both links share one GATT callback,
 * which tells them apart by comparing the BluetoothGatt instance with hrmGatt and pedometerGatt.
 * Results leave only as broadcasts limited to this app's package, and the heart-rate link state is
 * also published in the static mHRMConnectionState.
 */
package com.zalbefen.bledevice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Bluetooth LE link of the app: scans for devices, reads the heart-rate sensor and keeps the link to
 * a pedometer.
 */
public class GncMainBleService extends Service {
    /**
     * Extra key shared by both broadcasts: scan reports carry a BluetoothDevice, heart-rate
     * broadcasts carry the reading as a String.
     */
    public final static String EXTRA_DATA = "com.gnc.bluetooth.le.EXTRA_DATA";
    public final static String ACTION_SCAN_DEVICES_REPORT = "com.gnc.actions.scan_devices_report";
    public final static String ACTION_HEART_RATE = "com.gnc.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE";
    private final static UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private final static UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor written to turn on notifications for the measurement characteristic.
     */
    private final static UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** 0 connected, 1 connecting, 2 disconnecting, 3 disconnected. */
    public static volatile int mHRMConnectionState = 3;

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    private BluetoothGatt hrmGatt;
    private BluetoothGatt pedometerGatt;
    /**
     * Set from connection callbacks; connectPedometer only reports success once it is true.
     */
    private boolean pedometerConnected;
    /**
     * Mirrors whether startLeScan succeeded, so a failed start can be retried.
     */
    private boolean scanning;

    public class LocalBinder extends Binder {
        public GncMainBleService getService() {
            return GncMainBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static GncUtils.GncDeviceType getConnectedPedometerType(Context context) {
        return GncUtils.getConnectedPedometerType(context);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a Bluetooth manager or adapter this returns false, and every method that needs
        // the adapter then does nothing or returns false.
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    /**
     * Kept as one instance because stopLeScan must receive the same callback that started the
     * scan.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Called for every advertisement received, so one device may be reported many times;
            // nothing here filters repeats.
            sendBroadcast(new Intent(ACTION_SCAN_DEVICES_REPORT).setPackage(getPackageName()).putExtra(EXTRA_DATA, device));
        }
    };

    /** Starts a scan unless one is running; Android limits how often an app may start one. */
    public void startScanBleDevice() {
        if (adapter != null && !scanning) {
            scanning = adapter.startLeScan(scanCallback);
        }
    }

    public void stopScanBleDevice() {
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
        scanning = false;
    }

    /** Connects the heart-rate sensor, keeping a live link to it; its readings arrive as ACTION_HEART_RATE. */
    public boolean connect(String address) {
        if (adapter == null || address == null || address.isEmpty()) {
            return false;
        }
        // Reuses a link to the same address unless it is disconnected. Example: in state 1 while
        // connecting to A, connect(A) returns true at once; connect(B) closes the A link and
        // starts over.
        if (hrmGatt != null && mHRMConnectionState != 3 && address.equals(hrmGatt.getDevice().getAddress())) {
            return true;
        }
        if (hrmGatt != null) {
            hrmGatt.close();
        }
        // Marked connecting before connectGatt so the reuse check above treats an attempt in
        // flight as live.
        mHRMConnectionState = 1;
        // autoConnect false asks for a direct connection attempt instead of waiting for the device
        // to appear.
        hrmGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return hrmGatt != null;
    }

    /** True once the pedometer link is up; otherwise starts connecting it. */
    public boolean connectPedometer(String address) {
        if (pedometerConnected) {
            return true;
        }
        // A non-null pedometerGatt marks an attempt in flight, so repeated calls return false
        // without starting another.
        if (adapter != null && address != null && !address.isEmpty() && pedometerGatt == null) {
            pedometerGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        }
        return false;
    }

    public void disconnectPedometer() {
        if (pedometerGatt != null) {
            pedometerGatt.close();
            pedometerGatt = null;
        }
        pedometerConnected = false;
    }

    public void close() {
        if (hrmGatt != null) {
            hrmGatt.close();
            hrmGatt = null;
        }
        // Reset here because a closed BluetoothGatt delivers no further state callbacks.
        mHRMConnectionState = 3;
        disconnectPedometer();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt == hrmGatt) {
                mHRMConnectionState = newState == BluetoothProfile.STATE_CONNECTED ? 0
                        : newState == BluetoothProfile.STATE_CONNECTING ? 1
                        : newState == BluetoothProfile.STATE_DISCONNECTING ? 2 : 3;
            } else if (gatt == pedometerGatt) {
                pedometerConnected = newState == BluetoothProfile.STATE_CONNECTED;
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Dropping the closed link lets the next connectPedometer start a new attempt.
                    disconnectPedometer();
                }
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered on every new connection; notifications are enabled in
                // onServicesDiscovered.
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt == pedometerGatt && GncUtils.getDeviceType(gatt.getDevice()) == GncUtils.GncDeviceType.MILLION_PEDOMETER) {
                sendBroadcast(new Intent("million_services_discovered").setPackage(getPackageName()));
            }
            // Any link exposing the heart-rate service gets notifications, the pedometer included.
            BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE);
            BluetoothGattCharacteristic measurement = service == null ? null : service.getCharacteristic(HEART_RATE_MEASUREMENT);
            if (measurement != null) {
                gatt.setCharacteristicNotification(measurement, true);
                BluetoothGattDescriptor descriptor = measurement.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // setCharacteristicNotification only routes events locally; writing the
                    // descriptor tells the device to send them.
                    gatt.writeDescriptor(descriptor);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
                // Bit 0 of the flags byte picks the size of the reading at offset 1. Example:
                // flags 0x00 followed by 72 gives 72 as uint8; flags 0x01 followed by 0x48 0x00
                // gives 72 as little-endian uint16.
                int format = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
                Integer bpm = characteristic.getIntValue(format, 1);
                sendBroadcast(new Intent(ACTION_HEART_RATE).setPackage(getPackageName()).putExtra(EXTRA_DATA, String.valueOf(bpm)));
            }
        }
    };
}
