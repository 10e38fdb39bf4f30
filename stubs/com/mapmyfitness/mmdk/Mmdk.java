// Stand-in for the MapMyFitness SDK (sign-in web service, not rebuilt): keeps the session in memory, calls no server.
package com.mapmyfitness.mmdk;

import android.content.Context;

import com.mapmyfitness.mmdk.workout.MmdkWorkoutManager;

public class Mmdk {
    private static Factory sFactory;
    public static boolean loggedOut;

    public static void initialize(Context context, String consumerKey, String consumerSecret) {
        sFactory = new Factory();
        loggedOut = false;
    }

    public static Factory getFactory() {
        return sFactory;
    }

    public static void logoutUser() {
        loggedOut = true;
    }

    public static class Factory {
        private final MmdkWorkoutManager mWorkoutManager = new MmdkWorkoutManager();

        public MmdkWorkoutManager getWorkoutManager() {
            return mWorkoutManager;
        }
    }
}
