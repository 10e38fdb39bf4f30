/*
 * Lists alarms loaded through AlarmRepository and lets the user add, edit (in EditAlarmActivity)
 * or delete them, saving each change back to the repository. For a ZENCRO bracelet the whole list
 * is also pushed to the device. Device writes go through Vidonn_BT_Service, which is bound in
 * onStart and delivered later to vidonnConnection; until then mBluetoothVidonnService is null and
 * setAlarm does nothing. Writes are queued on deviceConnectionHandler with 3-second delays so the
 * bracelet has time to connect. AlarmListModel holds the list and the alarm being edited, shared
 * by the click handlers and onActivityResult.
 */
package com.bribenia.gnc_fitness.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;
import com.bribenia.gnc_fitness.ui.Alarm.AlarmAdapter;
import com.bribenia.gnc_fitness.ui.Alarm.AlarmListModel;
import com.bribenia.gnc_fitness.ui.Alarm.AlarmRepository;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.HeightProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.WeightProvider;
import com.bribenia.gnc_fitness.ui.activity.wizard.BackBehaviorBaseActivity;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncUtils;
import com.vidonn.bt.Vidonn_BT_Service;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlarmOptionFragmentActivity extends BackBehaviorBaseActivity {

    private AlarmListModel alarmListModel;
    private AlarmRepository alarmRepository;
    private AlarmAdapter alarmAdapter;
    /**
     * Request code for EditAlarmActivity; onActivityResult does not check it, only the result
     * code.
     */
    public final static int ALARM_RESULT = 3000;
    /**
     * Read once in onCreate; it decides whether the unsupported-device dialog appears and whether
     * deletes and edits are synced to the bracelet.
     */
    private GncUtils.GncDeviceType deviceType = null;
    private String uuid = null;
    /**
     * Message codes for deviceConnectionHandler; personal data is followed by the date, while
     * alarms are sent on their own.
     */
    private static final int EVENT_SEND_PERSONAL_DATA = 1;
    private static final int EVENT_SEND_DATE = 2;
    private static final int EVENT_SEND_ALARMS = 3;
    private Vidonn_BT_Service mBluetoothVidonnService;
    /**
     * Created with the activity, so messages run on the thread that built it, where the UI and
     * service calls are made. Returning false lets the handler's default handleMessage run too,
     * which does nothing.
     */
    private Handler deviceConnectionHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case EVENT_SEND_PERSONAL_DATA:
                    writePersonalData();
                    // Chains the date write 3 s after the personal data, so a fresh connection
                    // gets data at about +3 s and the date at about +6 s.
                    deviceConnectionHandler.sendEmptyMessageDelayed(EVENT_SEND_DATE, 3000);
                    break;
                case EVENT_SEND_DATE:
                    writeDateVidonn();
                    break;
                case EVENT_SEND_ALARMS:
                    // msg.obj is the record list built by setAlarm and passed through
                    // enablePedometerVidonn.
                    List<String> clockData = (List<String>) msg.obj;
                    mBluetoothVidonnService.writeClock(clockData);
                    break;

            }

            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceType = GncUtils.getConnectedPedometerType(this);
        uuid = AccessPreferences.get(this, "bracelet.uuid", "");
        setContentView(R.layout.alarms);
        // An empty uuid means no bracelet has been stored. The dialog does not stop onCreate, so
        // the list is still built behind it; both buttons finish the activity.
        if (uuid.equals("") || deviceType != GncUtils.GncDeviceType.ZENCRO) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.dialog_message_not_supported_device);
            dialog.setMessage(R.string.dialog_message_not_supported_device1);
            dialog.setPositiveButton(R.string.dialog_title_not_supported_device, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Opens the products page in a browser before closing this screen.
                    Uri uri = Uri.parse(getString(R.string.products_url));
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();
        }

        Button addAlarm = (Button) findViewById(R.id.add_alarm);
        addAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAlarm();
            }
        });
        alarmListModel = new AlarmListModel();
        alarmRepository = new AlarmRepository(alarmListModel);
        // A load failure is only printed, so the list shows whatever the model holds.
        try {
            alarmRepository.load();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The adapter starts from its own empty list and the alarms are copied in, so updateList
        // can clear the adapter without touching the model's list.
        alarmAdapter = new AlarmAdapter(this, 0, new ArrayList<Alarm>());
        alarmAdapter.addAll(alarmListModel.getAlarms());
        ListView alarmList = (ListView) findViewById(R.id.alarm_list);
        alarmList.setAdapter(alarmAdapter);

        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Alarm alarm = (Alarm) parent.getItemAtPosition(position);
                alarmListModel.takeAlarmForEdit(alarm.getId());
                editAlarm(alarm);
            }
        });
        alarmList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletes at once, without confirmation, by position in the model's list. This
                // relies on updateList keeping the adapter in the model's order.
                deleteAlarm(alarmListModel.getAlarms().get(position));
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service arrives asynchronously through vidonnConnection, so mBluetoothVidonnService
        // stays null until it connects.
        bindService(new Intent(this, Vidonn_BT_Service.class), vidonnConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Marks the alarm as being edited in the model and passes it to the editor as a serialized
     * extra; the edited copy comes back in onActivityResult.
     */
    private void editAlarm(Alarm alarm) {
        alarmListModel.takeAlarmForEdit(alarm.getId());
        Intent intent = new Intent(this, EditAlarmActivity.class);
        intent.putExtra("alarm", alarm);
        startActivityForResult(intent, ALARM_RESULT);
    }

    public void deleteAlarm(Alarm alarm) {
        alarmListModel.deleteAlarm(alarm);
        saveToRepository();
        updateList();
        if (deviceType == GncUtils.GncDeviceType.ZENCRO)
            setAlarm();
    }

    /**
     * The new alarm gets an empty schedule and only goes to the editor here; it is saved to the
     * repository through onActivityResult when the editor returns RESULT_OK.
     */
    private void addAlarm() {
        Alarm alarm = alarmListModel.createAlarm();
        alarm.setSchedule(new ScheduldeWrapper());

        editAlarm(alarm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned alarm is a deserialized copy, so it is set as the editing alarm before
        // saving. On any other result the edits are dropped, but the list is still refreshed, the
        // editing state is cleared and the bracelet is resynced.
        if (resultCode == RESULT_OK) {
            Alarm alarm = (Alarm) data.getSerializableExtra("alarm");
            alarmListModel.setEditingAlarm(alarm);
            alarmListModel.saveEditingAlarm(false);
            saveToRepository();
        }

        updateList();
        alarmListModel.resetEditingAlarm();

        if (deviceType == GncUtils.GncDeviceType.ZENCRO)
            setAlarm();

    }

    private void updateList() {
        alarmAdapter.clear();
        alarmAdapter.addAll(alarmListModel.getAlarms());
    }

    private void saveToRepository() {
        try {
            alarmRepository.save();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onStart.
        unbindService(vidonnConnection);
    }

    /**
     * Re-reads the device type rather than using the field. If the bracelet is not connected it
     * starts a connection and, when writeInfo is true, queues personal data then the date. If it
     * is already connected it queues only the date. Alarms follow 3 s later in both cases.
     */
    public void enablePedometerVidonn(List<String> clockData, boolean writeInfo) {
        GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(this);
        if (mBluetoothVidonnService != null && deviceType == GncUtils.GncDeviceType.ZENCRO) {
            if (!mBluetoothVidonnService.isconnectPeripheral()) {
                String uuid = AccessPreferences.get(this, "bracelet.uuid", "");
                mBluetoothVidonnService.connectBracelet(uuid);
                //Initiating init connection
                if (writeInfo)
                    deviceConnectionHandler.sendEmptyMessageDelayed(EVENT_SEND_PERSONAL_DATA, 3000);

                // Checked again straight after connectBracelet; the shared flag is set only if the
                // service already reports the link.
                if (mBluetoothVidonnService.isconnectPeripheral()) {
                    GncConstants.isVidonnConnected = true;
                }

            } else {
                GncConstants.isVidonnConnected = true;
                //Initiating init connection
                if (writeInfo)
                    deviceConnectionHandler.sendEmptyMessageDelayed(EVENT_SEND_DATE, 3000);
            }
            if (clockData != null) {
                Message message = deviceConnectionHandler.obtainMessage(EVENT_SEND_ALARMS, clockData);
                deviceConnectionHandler.sendMessageDelayed(message, 3000);
            }
        }

    }

    /**
     * If the binder yields no service or initialize() fails, the field is left or reset to null,
     * so setAlarm and writeDateVidonn skip the device.
     */
    ServiceConnection vidonnConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            mBluetoothVidonnService = null;
        }

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mBluetoothVidonnService = ((Vidonn_BT_Service.LocalBinder) rawBinder).getService();

            if (mBluetoothVidonnService == null) {
                Toast.makeText(getApplicationContext(), "ERROR: Unable to connect Bluetooth", Toast.LENGTH_LONG).show();
            } else if (!mBluetoothVidonnService.initialize()) {
                Toast.makeText(getApplicationContext(), "ERROR: Unable to initialize Bluetooth", Toast.LENGTH_LONG).show();
                mBluetoothVidonnService = null;

            }
        }
    };

    /**
     * Sends height, weight, gender and age as strings. Gender is 1 for "Male" in any letter case
     * and 2 for anything else; age is derived from the stored birthday in milliseconds. The last
     * argument is always "1000".
     */
    private void writePersonalData(){
        Integer gender=0;
        if (new GenderProvider(this).load().equalsIgnoreCase("Male")){
            gender = 1;
        }else gender = 2;
        mBluetoothVidonnService.writePersonalInfo(new HeightProvider(this).load().toString(),
                new WeightProvider(this).load().toString(), gender.toString(),
                GncUtils.getAge(new Date(new BirthdayProvider(this).load().longValue())).toString(), "1000");
    }
    public void writeDateVidonn() {
        if (mBluetoothVidonnService != null){
            Calendar cal = Calendar.getInstance();
            Integer year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March (2) is sent as "3".
            Integer month = cal.get(Calendar.MONTH) + 1;
            Integer day = cal.get(Calendar.DAY_OF_MONTH);
            Integer hour = cal.get(Calendar.HOUR_OF_DAY);
            Integer minute =  cal.get(Calendar.MINUTE);
            Integer second =  cal.get(Calendar.SECOND);

            // Values are not zero-padded, so 9:05:07 is sent as "9", "5", "7".
            String yyyy = year.toString();
            String MM = month.toString();
            String dd =  day.toString();
            String HH =  hour.toString();
            String mm =  minute.toString();
            String ss =  second.toString();

            mBluetoothVidonnService.writeDate(yyyy, MM, dd, HH, mm, ss);
        }

    }
    /**
     * Builds one "type/state/days/time" record per alarm. Type is always "1", state is 1 if
     * enabled, days are seven 0/1 flags starting with Sunday, and time is hour:min without
     * padding. For example, an enabled alarm on Monday and Friday at 7:05 becomes
     * "1/1/0,1,0,0,0,1,0/7:5".
     */
    public void setAlarm() {
        if (mBluetoothVidonnService != null){
            List<String> clockData = new ArrayList<String>();

            int i;

            for(i=0;i<alarmListModel.getAlarms().size();i++){
                String clockDatum = "";
                String type = "1";
                String state = String.valueOf((alarmListModel.getAlarms().get(i).isEnabled()) ? 1 : 0);
                HashMap<ScheduldeWrapper.Day, Boolean> schedule = alarmListModel.getAlarms().get(i).getSchedule().getSchedule(); // Weekdays
                String days = String.format(Locale.getDefault(),"%d,%d,%d,%d,%d,%d,%d",
                        (schedule.get(ScheduldeWrapper.Day.Sunday) ? 1:0),
                        (schedule.get(ScheduldeWrapper.Day.Monday) ? 1:0),
                        (schedule.get(ScheduldeWrapper.Day.Tuesday) ? 1:0),
                        (schedule.get(ScheduldeWrapper.Day.Wednesday) ? 1:0),
                        (schedule.get(ScheduldeWrapper.Day.Thursday) ? 1:0),
                        (schedule.get(ScheduldeWrapper.Day.Friday) ? 1:0),
                        (schedule.get(ScheduldeWrapper.Day.Saturday) ? 1:0));

                String time = alarmListModel.getAlarms().get(i).getHour() + ":" + alarmListModel.getAlarms().get(i).getMin(); // Alarm time

                clockDatum = type + "/" + state + "/" + days + "/" + time;

                clockData.add(clockDatum);
            }

            // Pads with all-zero records to 8 entries, so 3 alarms get 5 fillers; with more than 8
            // alarms nothing is added.
            for(i=0;i<8 - alarmListModel.getAlarms().size(); i++)
                clockData.add("0/0/0,0,0,0,0,0,0/0:0");

            enablePedometerVidonn(clockData, false);
            // Shown once the write is queued, before the delayed send reaches the bracelet.
            Toast.makeText(this,"Saved", Toast.LENGTH_SHORT).show();
        }

    }
}
