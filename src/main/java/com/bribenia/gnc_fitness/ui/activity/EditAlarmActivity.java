/*
 * Alarm editor screen: onCreate takes the Alarm passed as the "alarm" extra and fills a 24-hour
 * time picker, an enabled box and one checkbox per schedule day. The day boxes write into the
 * alarm's schedule map as soon as they change. Hour, minute and enabled are copied back only in
 * onSaveClick, which returns the edited alarm; Cancel and Up return RESULT_CANCELED with no data.
 */
package com.bribenia.gnc_fitness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;
import com.bribenia.gnc_fitness.ui.activity.wizard.BackBehaviorBaseActivity;

import java.text.DateFormatSymbols;

/**
 * Edits the "alarm" extra and hands it back with RESULT_OK on save.
 */
public class EditAlarmActivity extends BackBehaviorBaseActivity {

    private Alarm alarm;
    private TimePicker time;
    private CheckBox enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_alarm);
        alarm = (Alarm) getIntent().getSerializableExtra("alarm");
        // An alarm without a schedule gets a new ScheduldeWrapper, so the per-day lookups and
        // listeners below have a map to read and write.
        if (alarm.getSchedule() == null)
            alarm.setSchedule(new ScheduldeWrapper());

        time = (TimePicker) findViewById(R.id.alarm_time_picker);
        time.setIs24HourView(true);
        time.setCurrentHour(alarm.getHour());
        time.setCurrentMinute(alarm.getMin());
        enabled = (CheckBox) findViewById(R.id.alarm_enabled);
        enabled.setChecked(alarm.isEnabled());

        LinearLayout days = (LinearLayout) findViewById(R.id.alarm_days_list);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (final ScheduldeWrapper.Day day : ScheduldeWrapper.Day.values()) {
            CheckBox box = new CheckBox(this);
            // getShortWeekdays is indexed from 1 with index 0 unused, hence ordinal + 1: the first
            // Day constant gets index 1, which DateFormatSymbols gives to Sunday, so the Day order
            // must follow Calendar's.
            box.setText(names[day.ordinal() + 1]);
            // get(day) is unboxed to a boolean, so every Day needs an entry in the schedule map.
            box.setChecked(alarm.getSchedule().getSchedule().get(day));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alarm.getSchedule().getSchedule().put(day, isChecked);
                }
            });
            days.addView(box);
        }
    }

    public void onSaveClick(View v) {
        alarm.setHour(time.getCurrentHour());
        alarm.setMin(time.getCurrentMinute());
        alarm.setEnabled(enabled.isChecked());
        setResult(RESULT_OK, new Intent().putExtra("alarm", alarm));
        finish();
    }

    public void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Up leaves the editor like Cancel; the screen has no parent of its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onCancelClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
