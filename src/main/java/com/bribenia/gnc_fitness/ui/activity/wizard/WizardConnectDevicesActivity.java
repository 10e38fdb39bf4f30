/*
 * Wizard step that lists nearby devices and lets the user check some of them to connect. Scanning,
 * the device list and the connect handler come from ConnectDevicesActivity. The one bottom button
 * reads Skip while nothing is checked and Connect once any device is, and its click listener
 * changes with the label. Dialog 2000 asks for a code, pairs through the Bluetooth LE service,
 * stores the returned UUID, connects, and after a delay opens the goals step.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.wizard.AvailableDeviceCheckedAdapter;
import com.zalbefen.bledevice.GncUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WizardConnectDevicesActivity extends ConnectDevicesActivity {

    /**
     * The two roles of btnConnect; setBtnState maps each one to a label and a listener.
     */
    private enum BtnState {
        Skip,
        Connect
    }

    /**
     * Opens the goals step without connecting any device.
     */
    protected View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(WizardConnectDevicesActivity.this, WizardSetGoalsActivity.class));
        }
    };
    private AlertDialog typeNumberDialog;
    /**
     * UUID returned by pairing. The confirm handler writes it and the delayed timer task reads it.
     */
    private String vidonnBraceletUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_connect_devices_layout);

        this.initViews();
        final ListView devicesList = (ListView) findViewById(R.id.devicesListView);
        // availableDevices and deviceArrayAdapter are not declared in this class; the adapter also
        // receives this activity as its last argument.
        deviceArrayAdapter = new AvailableDeviceCheckedAdapter(this, 0, availableDevices,this);
        devicesList.setAdapter(deviceArrayAdapter);
    }

    public void initViews() {
        btnConnect = (Button) findViewById(R.id.btnConnect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the caller, so the confirm handler in dialog 2000 only dismisses
        // the dialog instead of also showing the connected dialog.
        cl = ConnectDevicesActivity.callingClass.WizzardConnectDevices;
        startScan();
        // Each resume resets the button to Skip until updateStateButton finds a checked device.
        setBtnState(BtnState.Skip);
    }

    public void setBtnState(BtnState btnState){
        switch (btnState){
            case Skip: btnConnect.setText(R.string.btn_skip);
                btnConnect.setOnClickListener(skipOnClickListener);
                break;
            case Connect: btnConnect.setText(R.string.btn_connect);
                btnConnect.setOnClickListener(connectOnClickListener);
                break;
        }
    }

    @Override
    protected void updateStateButton() {
        // An empty list of checked devices gives Skip; anything else gives Connect.
        setBtnState(getCheckedDevices(availableDevices).isEmpty() ? BtnState.Skip : BtnState.Connect);
    }

    /**
     * Starts from the difference in calendar years. It takes one off when the birth day of year is
     * more than 3 after today's or the birth month is later, and, within the same month, when the
     * birth day of month is later. Example: years 30 apart, with birth day of year 80 against
     * today's 70, give 29. A birth instant later than now throws IllegalArgumentException.
     */
    public int getAge(Date dateOfBirth) {

        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();

        int age = 0;

        birthDate.setTime(dateOfBirth);
        if (birthDate.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }

        age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        // If birth date is greater than todays date (allowing a few days for leap years) then decrement age one year
        if ( (birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3) ||
                (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH ))){
            age--;

            // If birth date and todays date are of same month and birth day of month is greater than todays day of month then decrement age
        }else if ((birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH )) &&
                (birthDate.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH ))){
            age--;
        }

        return age;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to whichever screen started this one, not to the manifest
                // parent used by the base class.
                finish();
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alert = null;
        switch (id) {
            case 2000: {
                final EditText input = new EditText(this);
                typeNumberDialog = new AlertDialog.Builder(this)
                    .setTitle("Sakar GP-5568")
                    .setMessage(R.string.msg_enter_code)
                    .setCancelable(false)
                    .setView(input)
                    .setPositiveButton(R.string.btn_confirm, null)
                    .create();
                typeNumberDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        // The button exists only once the dialog is shown. Replacing its listener
                        // here also drops the default dismiss on click, so a null pairing result
                        // leaves the dialog open for another code.
                        Button conf = typeNumberDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        conf.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                String braceletNumber = input.getText().toString();
                                vidonnBraceletUUID = mBluetoothLeService.pairBracelet(braceletNumber);
                                if (vidonnBraceletUUID != null) {

                                    // The UUID goes both into preferences under "bracelet.uuid"
                                    // and into the static GncUtils.pedometerUUID field.
                                    AccessPreferences.put(getApplicationContext(), "bracelet.uuid", vidonnBraceletUUID);
                                    GncUtils.pedometerUUID = vidonnBraceletUUID;

                                    // Connects at once only when the service reports no connected
                                    // peripheral; the timer task below connects again in every
                                    // case.
                                    if (!mBluetoothLeService.isconnectPeripheral()) {
                                        mBluetoothLeService.connectBracelet(vidonnBraceletUUID);
                                    }

                                    // One-shot task after 5 s. On the timer's thread it
                                    // reconnects, waits 3 s and initialises the bracelet; then
                                    // the UI thread opens the goals screen, whichever flow opened
                                    // the dialog.
                                    final Timer t = new Timer();
                                    t.schedule(
                                        new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Cancelling the Timer from inside its only task
                                                // lets this run finish and ends the timer thread
                                                // afterwards.
                                                t.cancel();
                                                mBluetoothLeService.connectBracelet(vidonnBraceletUUID);
                                                try {
                                                    // Sleeps 3 s between connecting and initialising. An
                                                    // interrupt is only printed, and initialisation
                                                    // still goes ahead.
                                                    Thread.sleep(3000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                GncUtils.initVidonn(mBluetoothLeService);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startActivity(new Intent(WizardConnectDevicesActivity.this, WizardSetGoalsActivity.class));
                                                    }
                                                });

                                            }
                                        },
                                        5 * 1000
                                    );

                                    // The dialog closes right away, long before the timer fires.
                                    // In the Bluetooth option flow the connected dialog is shown
                                    // as well.
                                    if(cl == ConnectDevicesActivity.callingClass.WizzardConnectDevices)
                                        typeNumberDialog.dismiss();
                                    else if(cl== callingClass.BluetoothOption)
                                    {
                                        typeNumberDialog.dismiss();
                                        showDeviceHasBeenConnectedDialog();
                                    }
                                }
                            }
                        });
                    }
                });

                alert = typeNumberDialog;
                break;
            }
            default:
                // Every other dialog id is left to the superclass.
                alert = super.onCreateDialog(id);
        }
        return alert;
    }

}
