// Stand-in for the MapMyFitness SDK's workout manager: holds the activity-type cache state and counts refresh requests; no server.
package com.mapmyfitness.mmdk.workout;

import com.mapmyfitness.mmdk.data.DataState;

public class MmdkWorkoutManager {
    public DataState activityDataState = DataState.NONE;
    public int activityUpdates;

    public DataState getActivityDataState() {
        return activityDataState;
    }

    public void updatActivities(Object listener) {
        activityUpdates++;
    }
}
