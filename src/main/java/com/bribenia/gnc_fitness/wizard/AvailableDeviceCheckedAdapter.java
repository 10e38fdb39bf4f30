/*
 * List adapter whose check state lives on each Device rather than in the views, so recycled rows
 * are rebound from isChecked each time and every change is passed to the activity.
 */
package com.bribenia.gnc_fitness.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.ui.activity.wizard.ConnectDevicesActivity;

import java.util.List;

/**
 * Found devices, one checkable row each; a check is kept on the Device and reported to the screen.
 */
public class AvailableDeviceCheckedAdapter extends ArrayAdapter<Device> {
    private final ConnectDevicesActivity activity;

    public AvailableDeviceCheckedAdapter(Context context, int resource, List<Device> devices, ConnectDevicesActivity activity) {
        super(context, resource, devices);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a CheckBox, as the cast assumes.
        CheckBox row = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.available_device_row, parent, false));
        final Device device = getItem(position);
        // Clearing the old listener first matters on recycled rows: otherwise setChecked would
        // fire the previous device's listener, changing that device and notifying the activity of
        // a change the user did not make.
        row.setOnCheckedChangeListener(null);
        row.setText(device.getName());
        row.setChecked(device.isChecked());
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                device.setChecked(isChecked);
                // The Device is updated before the activity is told, so onDeviceChecked sees the
                // new state.
                activity.onDeviceChecked();
            }
        });
        return row;
    }
}
