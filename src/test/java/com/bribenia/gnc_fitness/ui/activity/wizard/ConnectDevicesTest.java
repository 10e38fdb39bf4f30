/*
 * Tests the device-connection screens, both in the wizard and from the home menu, and
 * GncMainBleService's heart-rate handling, using Robolectric's Bluetooth shadows. Devices are
 * announced by calling every registered LE scan callback, and list rows are built straight from
 * the adapter. Choices are checked through the stored preferences, GncUtils.pedometerUUID and the
 * bracelet instance that HomeActivityTest.bindDevices returns. The last test calls the service's
 * GATT callback directly and reads the broadcasts it sends.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.activity.HomeActivityTest;
import com.vidonn.bt.Vidonn_BT_Service;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConnectDevicesTest {
    private Application app;
    private Vidonn_BT_Service bracelet;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Binds both device services to real instances and keeps the bracelet so its connection
        // and written data can be inspected.
        bracelet = HomeActivityTest.bindDevices(app);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Gives this static a known starting value, so the tests can see the connection step
        // overwrite it.
        GncUtils.pedometerUUID = "0";
    }

    /** A device as the BLE scan reports it to GncMainBleService. */
    private void found(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Every callback registered with the adapter receives the device with a signal of -60 and
        // an empty scan record, as a scan result would arrive.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks())
            callback.onLeScan(device, -60, new byte[0]);
        idle();
    }

    private static CheckBox row(Activity a, int i) {
        ListView list = a.findViewById(R.id.devicesListView);
        // Each row view is a CheckBox: its text is the name shown, and clicking it selects the
        // device.
        return (CheckBox) list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.devicesListView)).getAdapter().getCount();
    }

    private static String pref(String key) {
        // Returns null for a key never stored, which the tests use to show that nothing was saved.
        return AccessPreferences.get(RuntimeEnvironment.getApplication(), key, (String) null);
    }

    @Test
    public void wizardListsSupportedDevicesAndPairsVidonnByItsCode() throws Exception {
        WizardConnectDevicesActivity a = Robolectric.buildActivity(WizardConnectDevicesActivity.class).setup().get();
        idle();
        Button button = a.findViewById(R.id.btnConnect);
        // The button reads Skip until a device is chosen.
        assertEquals("Skip", button.getText().toString());
        found("Vidonn-3721", "00:11:22:33:44:55");
        // The same address reported twice and devices the wizard doesn't list leave a single row,
        // shown as Sakar GP-5568 rather than the advertised name.
        found("Vidonn-3721", "00:11:22:33:44:55");
        found("PT-2600", "00:11:22:33:44:66");
        found("Speaker", "00:11:22:33:44:77");
        assertEquals(1, rows(a));
        assertEquals("Sakar GP-5568", row(a, 0).getText().toString());

        row(a, 0).performClick();
        assertEquals("Connect", button.getText().toString());
        button.performClick();
        idle();
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the code field still empty, the positive button keeps the dialog open and stores no
        // bracelet.
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(code.isShowing());
        assertNull(pref("bracelet.uuid"));

        ((EditText) shadowOf(code).getView()).setText("3721");
        // With 3721 entered, the stored uuid is what pairBracelet returns for that code; the
        // device type, the name, pedometerUUID and the bracelet's connected address all follow
        // from it.
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(code.isShowing());
        String uuid = pref("bracelet.uuid");
        assertEquals(bracelet.pairBracelet("3721"), uuid);
        assertEquals("ZENCRO", pref("device.type"));
        assertEquals("Sakar GP-5568", pref("bracelet.name"));
        assertEquals(uuid, GncUtils.pedometerUUID);
        assertEquals(uuid, bracelet.connectedAddress);

        // The bracelet's set-up waits off the UI thread, which stays free meanwhile.
        Thread.sleep(6500);
        // Timing: after 6.5 s of real time, an idle must finish in under 2 s. Four seconds later,
        // the set-up has written personalInfo and the date and started the goals screen.
        long begin = System.currentTimeMillis();
        idle();
        assertTrue(System.currentTimeMillis() - begin < 2000);
        Thread.sleep(4000);
        idle();
        assertEquals("1000", bracelet.personalInfo[4]);
        assertTrue(bracelet.date != null);
        assertEquals(WizardSetGoalsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipGoesOnToTheGoals() {
        WizardConnectDevicesActivity a = Robolectric.buildActivity(WizardConnectDevicesActivity.class).setup().get();
        // Clicking with nothing chosen starts the goals screen and stores no device type.
        a.findViewById(R.id.btnConnect).performClick();
        assertEquals(WizardSetGoalsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(pref("device.type"));
    }

    @Test
    public void optionsConnectBraceletAndHeartRateSensor() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu item 1 starts ConnectDevicesActivity, which is then built from that started intent.
        shadowOf(home).clickMenuItem(1);
        Intent started = shadowOf(home).getNextStartedActivity();
        ConnectDevicesActivity a = Robolectric.buildActivity(ConnectDevicesActivity.class, started).setup().get();
        idle();
        Button button = a.findViewById(R.id.btnConnect);
        // The button stays disabled until a device is ticked.
        assertFalse(button.isEnabled());
        found("ITONPedometerBLE", "00:11:22:33:44:88");
        found("Polar H7 1A2B", "00:11:22:33:44:99");
        assertEquals(2, rows(a));
        row(a, 0).performClick();
        row(a, 1).performClick();
        assertTrue(button.isEnabled());
        // One click stores both devices: the pedometer as VICRO under the name Sakar GP-5560, and
        // the Polar sensor as the heart-rate device. The confirmation dialog's positive button
        // then closes the screen.
        button.performClick();

        assertEquals("VICRO", pref("device.type"));
        assertEquals("Sakar GP-5560", pref("bracelet.name"));
        assertEquals("00:11:22:33:44:88", pref("bracelet.uuid"));
        assertEquals("00:11:22:33:44:88", GncUtils.pedometerUUID);
        assertEquals("00:11:22:33:44:99", pref("device.heart_rate.uuid"));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_message_device_connected), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void heartRateSensorMeasurementsGoOutAsBpm() {
        GncMainBleService service = Robolectric.setupService(GncMainBleService.class);
        assertTrue(service.initialize());
        BluetoothDevice sensor = adapter.getRemoteDevice("00:11:22:33:44:99");
        GncMainBleService.mHRMConnectionState = 3;
        // connect sets the state to 1 and a successful connection sets it to 0; the disconnect at
        // the end sets 3.
        service.connect(sensor.getAddress());
        assertEquals(1, GncMainBleService.mHRMConnectionState);
        shadowOf(sensor).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(0, GncMainBleService.mHRMConnectionState);

        BluetoothGatt gatt = shadowOf(sensor).getBluetoothGatts().get(0);
        // The standard Heart Rate Measurement characteristic. Its first byte is flags: bit 0 clear
        // means an 8-bit value and set means 16-bit little-endian, so {0, 72} gives 72 and {1,
        // 0x2C, 0x01} gives 0x012C = 300.
        BluetoothGattCharacteristic hr = new BluetoothGattCharacteristic(
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        hr.setValue(new byte[]{0, 72});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hr);
        hr.setValue(new byte[]{1, 0x2C, 0x01});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hr);
        // Each notification sends one ACTION_HEART_RATE broadcast carrying the bpm as a decimal
        // string, in the order received.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(GncMainBleService.ACTION_HEART_RATE, sent.get(0).getAction());
        assertEquals("72", sent.get(0).getStringExtra(GncMainBleService.EXTRA_DATA));
        assertEquals("300", sent.get(1).getStringExtra(GncMainBleService.EXTRA_DATA));

        shadowOf(sensor).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(3, GncMainBleService.mHRMConnectionState);
    }
}
