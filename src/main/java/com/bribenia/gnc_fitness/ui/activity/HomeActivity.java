/*
 * Main screen built on a TabHost whose three tabs hold blank placeholder views; the real content
 * is a fragment that showRoot swaps into android.R.id.tabcontent. Switching tabs empties the
 * fragment back stack and installs that tab's root. While a measurement fragment is on top, or an
 * "action_tab_lock" broadcast says so, tab changes bounce back to the current root. The activity
 * also binds both Bluetooth services for its whole life and offers public connect, sync and
 * disconnect helpers that act only when a service is bound, plus addMissingGoals, which backfills
 * goal rows for days that have step records.
 */
package com.bribenia.gnc_fitness.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.Settings;
import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.activity.wizard.ConnectDevicesActivity;
import com.bribenia.gnc_fitness.ui.fragments.GoalsTabFragment;
import com.bribenia.gnc_fitness.ui.fragments.HeartRateMeasureFragment;
import com.bribenia.gnc_fitness.ui.fragments.HistoryCalendarFragment;
import com.bribenia.gnc_fitness.ui.fragments.HomeTabFragment;
import com.bribenia.gnc_fitness.ui.fragments.StepsMeasurementFragmentBase;
import com.vidonn.bt.Vidonn_BT_Service;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;
import com.zalbefen.bledevice.TestTimerService;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Main screen: Home, Goals and History tabs sharing android.R.id.tabcontent, plus the device links.
 */
public class HomeActivity extends FragmentActivity {

    public enum callingClass {DailyActivitySyncData, DailyActivityMonitor}

    /**
     * Static, so set_lock on any instance changes it for every reader in the process; it is
     * separate from tabsLocked.
     */
    public static boolean m_bLocked = false;

    public TabHost mTabHost;
    public callingClass cl;

    /**
     * True while tab switching is blocked; set by the tab-lock broadcast and by back-stack
     * changes, read by the tab change listener.
     */
    private boolean tabsLocked;
    /**
     * Index of the tab whose root fragment is shown; the listener compares against it to tell a
     * real switch from its own bounce back.
     */
    private int rootTab;

    /**
     * Handles "action_tab_lock" broadcasts and applies their "tab_lock_state" extra, which counts
     * as false (unlocked) when missing.
     */
    private final BroadcastReceiver tabLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            set_tabs_lock(intent.getBooleanExtra("tab_lock_state", false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab because the TabHost is found by id rather than hosted by
        // a TabActivity.
        mTabHost.setup();
        addTab("home", R.string.tab_home);
        addTab("goals", R.string.tab_goals);
        addTab("history", R.string.tab_history);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int tab = mTabHost.getCurrentTab();
                // A change to the tab already shown does nothing; this also stops the
                // setCurrentTab bounce below from calling back into itself.
                if (tab == rootTab) return;
                if (tabsLocked) {
                    // Locked: the tab bar has already moved, so it is put back on rootTab and the
                    // fragments are left as they are.
                    mTabHost.setCurrentTab(rootTab);
                    return;
                }
                showRoot(tab);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                // The lock follows whatever is on top after every push or pop: a
                // StepsMeasurementFragmentBase or HeartRateMeasureFragment locks, anything else
                // unlocks, overriding an earlier broadcast.
                set_tabs_lock(top instanceof StepsMeasurementFragmentBase || top instanceof HeartRateMeasureFragment);
            }
        });
        // Only a fresh start installs the Home root; after recreation the FragmentManager restores
        // the fragments and onRestoreInstanceState recovers rootTab.
        if (savedInstanceState == null) {
            showRoot(0);
        }

        IntentFilter filter = new IntentFilter("action_tab_lock");
        // The flagged registerReceiver exists from Android 13 (TIRAMISU); RECEIVER_NOT_EXPORTED
        // accepts only broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tabLockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tabLockReceiver, filter);
        }
        bindDevices();
        if (Settings.startTestService) {
            startService(new Intent(this, TestTimerService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read after super, which restores the TabHost's current tab; without it rootTab would
        // stay 0 after recreation and the listener would misjudge switches.
        rootTab = mTabHost.getCurrentTab();
    }

    /**
     * Each tab gets a blank View because TabHost requires content; the visible screens are
     * fragments that showRoot places in android.R.id.tabcontent.
     */
    private void addTab(String tag, int label) {
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(HomeActivity.this);
            }
        }));
    }

    private void showRoot(int tab) {
        rootTab = tab;
        // Tab 0 is Home, 1 is Goals, and any other index History.
        Fragment root = tab == 0 ? new HomeTabFragment() : tab == 1 ? new GoalsTabFragment() : new HistoryCalendarFragment();
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack, so screens
        // pushed within the previous tab do not survive the switch; it runs immediately so the
        // replace below starts from the root state.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The replace is not added to the back stack, so Back from a root fragment leaves the
        // activity instead of returning to the previous tab.
        fm.beginTransaction().replace(android.R.id.tabcontent, root).commit();
    }

    public void set_lock(boolean lock) {
        m_bLocked = lock;
    }

    /**
     * Only the flag changes; the current tab and fragments stay as they are, and the next tab
     * change is checked against it.
     */
    public void set_tabs_lock(boolean lock) {
        tabsLocked = lock;
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        // An open HeartRateMeasureFragment is asked first; when showWorkoutCancellationDialog
        // returns true Back is consumed here, otherwise default handling pops the stack or
        // finishes.
        if (top instanceof HeartRateMeasureFragment && ((HeartRateMeasureFragment) top).showWorkoutCancellationDialog()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 3 are matched by the switch in onOptionsItemSelected, so changing one
        // means changing both.
        menu.add(0, 1, 0, R.string.menu_connect_devices);
        menu.add(0, 2, 0, R.string.menu_alarms);
        menu.add(0, 3, 0, R.string.menu_workouts);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(this, ConnectDevicesActivity.class));
                return true;
            case 2:
                startActivity(new Intent(this, AlarmOptionFragmentActivity.class));
                return true;
            case 3:
                // ShareActivity.show starts that screen in a separate task of its own.
                ShareActivity.show(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and both service bindings made in onCreate, before the activity is
        // torn down.
        unregisterReceiver(tabLockReceiver);
        unbindDevices();
        super.onDestroy();
    }

    // ---- devices ----

    private Vidonn_BT_Service vidonnService;
    private GncMainBleService gncBleService;
    /**
     * Last-sync time saved when zalbeFen2600Sync starts, so recoverZalbeFenLastSyncTime can write
     * it back; it is 0 until a sync starts.
     */
    private long zalbeFenSyncStartTime;

    /**
     * A binder of the wrong type is ignored, and a service whose initialize() fails is dropped to
     * null, so every helper below treats it as absent.
     */
    private final ServiceConnection vidonnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof Vidonn_BT_Service.LocalBinder) {
                vidonnService = ((Vidonn_BT_Service.LocalBinder) service).getService();
                if (!vidonnService.initialize())
                    vidonnService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service also clears the shared connected flag that enablePedometerVidonn
            // sets.
            vidonnService = null;
            GncConstants.isVidonnConnected = false;
        }
    };

    private final ServiceConnection gncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof GncMainBleService.LocalBinder) {
                gncBleService = ((GncMainBleService.LocalBinder) service).getService();
                if (!gncBleService.initialize())
                    gncBleService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gncBleService = null;
        }
    };

    /**
     * Address saved under "bracelet.uuid" by ConnectDevicesActivity; every connect call below uses
     * it.
     */
    private String braceletUuid() {
        return AccessPreferences.get(this, "bracelet.uuid", "");
    }

    public void bindDevices() {
        // GncUtils.pedometerUUID is shared static state, refreshed here from the stored address
        // before binding.
        GncUtils.pedometerUUID = AccessPreferences.get(this, "bracelet.uuid", "0");
        // BIND_AUTO_CREATE creates each service if needed; the service fields are filled
        // asynchronously, so helpers called before that see null and do nothing.
        bindService(new Intent(this, Vidonn_BT_Service.class), vidonnConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, GncMainBleService.class), gncConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindDevices() {
        unbindService(vidonnConnection);
        unbindService(gncConnection);
        // Fields and flag are cleared here as well, because unbinding does not deliver
        // onServiceDisconnected.
        vidonnService = null;
        gncBleService = null;
        GncConstants.isVidonnConnected = false;
    }

    /**
     * Million history is read by the pedometer's SDK once the link is up; every sync opens the link
     * again, so "million_services_discovered" follows each one.
     */
    public void millionSync() {
        if (gncBleService != null) {
            // Without a bound service nothing happens and no sync starts.
            gncBleService.disconnectPedometer();
            gncBleService.connectPedometer(braceletUuid());
        }
    }

    public void readHistoryValueVidonn() {
        if (vidonnService == null)
            return;
        if (!vidonnService.isconnectPeripheral())
            vidonnService.connectBracelet(braceletUuid());
        // The state is read again after the connect attempt, so history is requested only if the
        // link is up by then.
        if (vidonnService.isconnectPeripheral())
            vidonnService.readHistory();
    }

    public void readCurrentValueVidonn() {
        if (vidonnService != null && vidonnService.isconnectPeripheral())
            vidonnService.readCurrentValue();
    }

    public void readCurrentValueFreerun() {
        connectVicro();
    }

    /**
     * True once the link to the stored bracelet is up (the Vicro, Freerun and ZalbeFen links).
     */
    public boolean connectVicro() {
        return gncBleService != null && gncBleService.connectPedometer(braceletUuid());
    }

    public void enablePedometerVicro() {
        connectVicro();
    }

    public void enablePedometerVidonn() {
        // Acts only when the service is bound and the stored pedometer type is ZENCRO.
        if (vidonnService == null || GncUtils.getConnectedPedometerType(this) != GncUtils.GncDeviceType.ZENCRO)
            return;
        if (!vidonnService.isconnectPeripheral())
            vidonnService.connectBracelet(braceletUuid());
        // The shared flag records the link state after the attempt, true or false.
        GncConstants.isVidonnConnected = vidonnService.isconnectPeripheral();
    }

    public boolean zalbeFen2600Sync() {
        // Without a link the sync does not start and the saved start time keeps its previous
        // value.
        if (!connectVicro())
            return false;
        // Remembers the last-sync time as it was before this sync, for
        // recoverZalbeFenLastSyncTime.
        zalbeFenSyncStartTime = GncUtils.getLastSyncTime(this);
        return true;
    }

    public void disconnectZalbeFen() {
        if (gncBleService != null)
            gncBleService.disconnectPedometer();
    }

    /**
     * Disconnects once the synced records have reached the current hour.
     */
    public void disconnectZalbeFenIfNeeded() {
        // Example: at 14:37 the threshold is 14:00:00.000 today, so a last-sync time of 14:05
        // disconnects while 13:59 keeps the link.
        if (GncUtils.getLastSyncTime(this) >= Converter.getBeginOfHour(Calendar.getInstance()).getTimeInMillis())
            disconnectZalbeFen();
    }

    // The ZalbeFen erase and clock commands belong to the device's protocol, which this app does not hold.
    public void clearZalbeFenData() {
    }

    public void resetZalbeFenTime() {
    }

    public void recoverZalbeFenLastSyncTime() {
        // Writes to the "gnc" preferences file under "last-sync-time" with commit, so the write is
        // finished on return; with no sync started in this activity the value written is 0.
        getSharedPreferences("gnc", Context.MODE_PRIVATE).edit().putLong("last-sync-time", zalbeFenSyncStartTime).commit();
    }

    /**
     * Stores today's goal settings for each day that has step records but no goals row.
     */
    public void addMissingGoals() {
        try {
            GoalDAO goalDAO = DatabaseSingleton.getDAO(Goals.class);
            StepsDAO stepsDAO = DatabaseSingleton.getDAO(Steps.class);
            // Days that already have goals, as begin-of-day millis; only the day column is
            // queried.
            Set<Long> days = new HashSet<Long>();
            for (Goals goals : goalDAO.queryBuilder().selectColumns("day").query())
                days.add(goals.getDay());
            Calendar day = Calendar.getInstance();
            for (Steps steps : stepsDAO.queryBuilder().selectColumns("startTimeMillis").query()) {
                day.setTimeInMillis(steps.getStartTimeMillis());
                // Start times are truncated to the day's start, so records at 09:10 and 18:40 on
                // the same date give one key, and only the first of them creates a Goals row.
                day = Converter.getBeginOfDay(day);
                if (days.add(day.getTimeInMillis()))
                    goalDAO.create(new Goals(this, day));
            }
        } catch (SQLException e) {
            // A database error ends the backfill partway; rows created before it stay.
            e.printStackTrace();
        }
    }
}
