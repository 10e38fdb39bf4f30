/*
 * Device-connection screen: onCreate binds both Bluetooth services and listens for scan reports,
 * turning each found device into a Device that is added once if GncUtils supports its type.
 * Checking entries enables Connect, and connectCheckedDevices stores the choices in preferences. A
 * scan asked for before the BLE service is bound is remembered in scanRequested and started once
 * the binding completes. Subclasses reuse the bindings and receiver, but the view setup in
 * onCreate runs only for this exact class.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.wizard.AvailableDeviceCheckedAdapter;
import com.vidonn.bt.Vidonn_BT_Service;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;

import java.util.ArrayList;

/**
 * Lists the supported devices a scan finds and connects the checked ones. Opened from the options
 * it uses the wizard's layout; WizardConnectDevicesActivity is the wizard step.
 */
public class ConnectDevicesActivity extends BackBehaviorBaseActivity {

    public enum callingClass {
        WizzardConnectDevices,
        BluetoothOption
    }

    /**
     * Defaults to the options entry; the wizard value changes both the pairing step and what
     * follows Connect.
     */
    protected callingClass cl = callingClass.BluetoothOption;
    /**
     * Backs deviceArrayAdapter; the scan receiver appends to it on the main thread and then
     * notifies the adapter.
     */
    protected ArrayList<Device> availableDevices = new ArrayList<Device>();
    protected AvailableDeviceCheckedAdapter deviceArrayAdapter;
    protected Button btnConnect;
    protected Vidonn_BT_Service mBluetoothLeService;
    private GncMainBleService gncBleService;
    /**
     * Set by startScan, so a scan requested before gncConnection connects is started in
     * onServiceConnected.
     */
    private boolean scanRequested;

    protected View.OnClickListener connectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connectCheckedDevices();
        }
    };

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(GncMainBleService.EXTRA_DATA);
            // Reports without a BluetoothDevice extra are ignored.
            if (bluetoothDevice == null)
                return;
            GncUtils.GncDeviceType type = GncUtils.getDeviceType(bluetoothDevice);
            Device device = new Device(getUiName(type, bluetoothDevice.getName()), bluetoothDevice.getAddress(), type);
            // Unsupported types are skipped, and GncUtils.isDevicesContains filters repeats, so
            // repeated advertisements of one device give a single row.
            if (GncUtils.isSupported(ConnectDevicesActivity.this, type) && !GncUtils.isDevicesContains(availableDevices, device)) {
                availableDevices.add(device);
                deviceArrayAdapter.notifyDataSetChanged();
            }
        }
    };

    private final ServiceConnection vidonnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof Vidonn_BT_Service.LocalBinder) {
                mBluetoothLeService = ((Vidonn_BT_Service.LocalBinder) service).getService();
                mBluetoothLeService.initialize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
        }
    };

    private final ServiceConnection gncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof GncMainBleService.LocalBinder))
                return;
            gncBleService = ((GncMainBleService.LocalBinder) service).getService();
            // A failed initialize shows a toast and drops the service, so startScan and onDestroy
            // skip it afterwards.
            if (!gncBleService.initialize()) {
                Toast.makeText(getApplicationContext(), R.string.err_unable_initialize_ble, Toast.LENGTH_LONG).show();
                gncBleService = null;
            } else if (scanRequested) {
                gncBleService.startScanBleDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gncBleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (S) scanning and connecting need the runtime BLUETOOTH_SCAN and
            // BLUETOOTH_CONNECT permissions; the request runs alongside the binding and its answer
            // is not awaited.
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
        }
        bindService(new Intent(this, Vidonn_BT_Service.class), vidonnConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, GncMainBleService.class), gncConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(GncMainBleService.ACTION_SCAN_DEVICES_REPORT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(scanReceiver, filter);
        }
        // Exact-class check: only this screen builds its views here, so a subclass must create
        // btnConnect and deviceArrayAdapter itself before updateStateButton or a scan report uses
        // them.
        if (getClass() == ConnectDevicesActivity.class) {
            setContentView(R.layout.wizard_connect_devices_layout);
            btnConnect = (Button) findViewById(R.id.btnConnect);
            btnConnect.setOnClickListener(connectOnClickListener);
            deviceArrayAdapter = new AvailableDeviceCheckedAdapter(this, 0, availableDevices, this);
            ((ListView) findViewById(R.id.devicesListView)).setAdapter(deviceArrayAdapter);
            updateStateButton();
            // Scans at once if the service is already bound; otherwise scanRequested defers it to
            // onServiceConnected.
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        if (gncBleService != null) {
            // The scan is stopped while the service is still bound; afterwards the receiver and
            // both bindings made in onCreate are released.
            gncBleService.stopScanBleDevice();
        }
        unregisterReceiver(scanReceiver);
        unbindService(vidonnConnection);
        unbindService(gncConnection);
        super.onDestroy();
    }

    protected void startScan() {
        scanRequested = true;
        if (gncBleService != null) {
            gncBleService.startScanBleDevice();
        }
    }

    /**
     * Gives ZENCRO, VICRO and FREERUN fixed model labels; any other type keeps the advertised
     * name, which BluetoothDevice may report as null.
     */
    private static String getUiName(GncUtils.GncDeviceType type, String name) {
        switch (type) {
            case ZENCRO:
                return "Sakar GP-5568";
            case VICRO:
                return "Sakar GP-5560";
            case FREERUN:
                return "Sakar GP-5566";
            default:
                return name;
        }
    }

    protected ArrayList<Device> getCheckedDevices(ArrayList<Device> devices) {
        // Returns a new list in the original order and leaves the input untouched.
        ArrayList<Device> checked = new ArrayList<Device>();
        for (Device device : devices) {
            if (device.isChecked())
                checked.add(device);
        }
        return checked;
    }

    public void onDeviceChecked() {
        // Only recomputes the Connect button from the current checked flags.
        updateStateButton();
    }

    protected void updateStateButton() {
        // Connect is enabled only while at least one listed device is checked.
        btnConnect.setEnabled(!getCheckedDevices(availableDevices).isEmpty());
    }

    /**
     * A sensor is kept as the heart-rate device and a bracelet as the pedometer. In the wizard a
     * Vidonn bracelet gets its uuid by pairing with its code (dialog 2000).
     */
    private void connectCheckedDevices() {
        boolean pairVidonn = false;
        for (Device device : getCheckedDevices(availableDevices)) {
            if (device.getDeviceType() == GncUtils.GncDeviceType.HEART_RATE_SENSOR) {
                // A heart-rate sensor records only its address and never touches the bracelet
                // settings below.
                AccessPreferences.put(this, "device.heart_rate.uuid", device.getAddress());
                continue;
            }
            // Each checked bracelet overwrites type, name and address, so with several checked the
            // last one in list order wins.
            AccessPreferences.put(this, "device.type", device.getDeviceType().name());
            AccessPreferences.put(this, "bracelet.name", device.getName());
            if (device.getDeviceType() == GncUtils.GncDeviceType.ZENCRO && cl == callingClass.WizzardConnectDevices) {
                pairVidonn = true;
            } else {
                AccessPreferences.put(this, "bracelet.uuid", device.getAddress());
                // The address also goes into the shared GncUtils.pedometerUUID, so the running
                // process uses it at once.
                GncUtils.pedometerUUID = device.getAddress();
            }
        }
        if (pairVidonn) {
            // Pairing comes first; the other checked devices have already been stored by this
            // point.
            showDialog(2000);
        } else if (cl == callingClass.WizzardConnectDevices) {
            startActivity(new Intent(this, WizardSetGoalsActivity.class));
        } else {
            showDeviceHasBeenConnectedDialog();
        }
    }

    protected void showDeviceHasBeenConnectedDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_message_device_connected)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the screen; the settings were written before the dialog
                        // appeared.
                        finish();
                    }
                })
                .show();
    }
}
