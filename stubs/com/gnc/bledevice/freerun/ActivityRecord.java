// Stand-in for the freerun SDK's 10-minute activity record (mode and step count).
package com.gnc.bledevice.freerun;

public class ActivityRecord {
    public enum ActivityMode {DailyMode, SportsMode, SleepMode, Reserved}

    private final ActivityMode mode;
    private final int steps;

    public ActivityRecord(ActivityMode mode, int steps) {
        this.mode = mode;
        this.steps = steps;
    }

    public ActivityMode getMode() {
        return mode;
    }

    public int getSteps() {
        return steps;
    }
}
