/*
 * ArrayAdapter over a list of alarms; it reuses recycled rows and fills three text views in each.
 * The time is hour plus zero-padded minute, so 7 and 5 show as 7:05, and the weekdays are listed
 * Sunday first with the locale's short names.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.ScheduldeWrapper;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * One row per alarm: its time, its weekdays and whether it is on.
 */
public class AlarmAdapter extends ArrayAdapter<Alarm> {

    public AlarmAdapter(Context context, int resource, List<Alarm> objects) {
        super(context, R.layout.alarm_row, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.alarm_row, parent, false);
        Alarm alarm = getItem(position);
        ((TextView) row.findViewById(R.id.alarm_time)).setText(
                String.format(Locale.getDefault(), "%d:%02d", alarm.getHour(), alarm.getMin()));
        ((TextView) row.findViewById(R.id.alarm_days)).setText(getDays(alarm.getSchedule()));
        ((TextView) row.findViewById(R.id.alarm_state)).setText(
                alarm.isEnabled() ? R.string.alarm_on : R.string.alarm_off);
        return row;
    }

    private String getDays(ScheduldeWrapper schedule) {
        // getShortWeekdays is indexed by Calendar day numbers with Sunday at 1 and index 0 unused,
        // so ordinal() + 1 maps Sunday (0) to 1 and Saturday (6) to 7.
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        StringBuilder days = new StringBuilder();
        for (ScheduldeWrapper.Day day : ScheduldeWrapper.Day.values()) {
            // A null schedule, or a day mapped to false or missing, is skipped;
            // Boolean.TRUE.equals avoids unboxing a null.
            if (schedule != null && Boolean.TRUE.equals(schedule.getSchedule().get(day)))
                days.append(days.length() > 0 ? " " : "").append(names[day.ordinal() + 1]);
        }
        // With no day chosen the row shows alarm_no_days instead of an empty text.
        return days.length() > 0 ? days.toString() : getContext().getString(R.string.alarm_no_days);
    }
}
