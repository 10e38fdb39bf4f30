/*
 * Sets up the application: the superclass starts the Mmdk library, then the database manager
 * starts, and the US locale is pinned both at launch and on each configuration change; onTerminate
 * releases the manager.
 */
package com.bribenia.gnc_fitness;

import android.content.res.Configuration;

import com.bribenia.gnc_fitness.MyFitnessExtension.DemoApplication;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;

import java.util.Locale;

public class GNCApplication extends DemoApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		
		DatabaseSingleton.startManager(this);

		// Calls the override directly so the US locale holds from launch.
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onTerminate(){
        super.onTerminate();
		DatabaseSingleton.releaseManager();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        newConfig.locale = Locale.US;
        super.onConfigurationChanged(newConfig);
        Locale.setDefault(newConfig.locale);
        getBaseContext().getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
    }
}
