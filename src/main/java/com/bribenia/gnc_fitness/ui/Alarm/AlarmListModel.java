/*
 * Holds the alarm list and one editing slot. editingIndex is the list position the edited alarm
 * came from, or -1 for a new one; createAlarm or takeAlarmForEdit fills the slot, saveEditingAlarm
 * writes it back, and resetEditingAlarm empties it.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms shown on the alarm screen, plus the one being edited. An edited alarm goes back to
 * the place it was taken from; a new one is added at the end.
 */
public class AlarmListModel {

    private final List<Alarm> alarms = new ArrayList<Alarm>();
    private Alarm editingAlarm;
    private int editingIndex = -1;

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public Alarm createAlarm() {
        editingAlarm = new Alarm();
        editingAlarm.setEnabled(true);
        editingIndex = -1;
        return editingAlarm;
    }

    /**
     * An id not found in the list leaves the slot and index as they were.
     */
    public void takeAlarmForEdit(int id) {
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).getId() == id) {
                editingAlarm = alarms.get(i);
                editingIndex = i;
                return;
            }
        }
    }

    public void setEditingAlarm(Alarm alarm) {
        editingAlarm = alarm;
    }

    public void saveEditingAlarm(boolean reset) {
        if (editingAlarm == null)
            return;
        // An index past the end, for instance after deleteAlarm shrank the list, falls through to
        // add.
        if (editingIndex >= 0 && editingIndex < alarms.size())
            alarms.set(editingIndex, editingAlarm);
        else
            alarms.add(editingAlarm);
        if (reset)
            resetEditingAlarm();
        else
            editingIndex = alarms.indexOf(editingAlarm);
    }

    public void resetEditingAlarm() {
        editingAlarm = null;
        editingIndex = -1;
    }

    public void deleteAlarm(Alarm alarm) {
        alarms.remove(alarm);
    }
}
