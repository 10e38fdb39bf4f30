/*
 * Runs device sync for a screen and stores what the pedometer reports as step and sleep rows, then
 * calls the subclass's showData to redraw. A tap on the sync button picks a path by connected
 * device type and polls the device through HomeActivity on a timer. It also starts a 45-second
 * watchdog and shows a connecting dialog. Results come back as broadcasts to one receiver, which
 * cancels the timers, turns each record into a Steps row through toDB, and tracks progress in
 * historyCount. The shared fields timer, connectTimer, session and reconnectionCounter link these
 * steps. findSync must run before onStart, since onStart may click the sync button and
 * showNotLoadedDialog expects the connecting dialog that onStart creates.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gnc.bledevice.freerun.ActivityRecord;
import com.gnc.bledevice.freerun.SportsDataCurveGraphResponse;
import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.VicroResponse;
import com.bribenia.gnc_fitness.ui.ViddonResponse;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StrideProvider;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.dialogs.AlertDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.ClearDataConfirmationDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.ProgressDialogFragment;
import com.zalbefen.bledevice.GncUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base fragment for showing data and sync routines
 */
public abstract class SyncFragment extends GoalDisplayFragmentBase {

    private final static String TAG = SyncFragment.class.getSimpleName();
    /**
     * Vicro polling period in milliseconds: connectVicro is retried every 5000 ms, or 5 s.
     */
    protected final static int VICRO_CONNECTION_DELAY = 5000;
    /**
     * Polling period for both ZalbeFen models: a new zalbeFen2600Sync attempt every 13 s until one
     * returns true.
     */
    protected final static int ZALBEFEN_CONNECTION_DELAY = 13000;
    /**
     * One-shot connection watchdog: if no data broadcast cancels connectTimer within 45 s, the
     * connection error dialog is shown.
     */
    protected final static int GENERAL_CONNECTION_DELAY = 45000;
    /**
     * Quiet period after a data broadcast: 20 s with no further broadcast counts as a failed read
     * attempt.
     */
    protected final static int READ_DATA_ERROR_DELAY = 20000;
    /**
     * Message code the handler reacts to by replacing the connecting dialog with the sync progress
     * dialog.
     */
    protected final static int ZALBEFEN_SYNC_STARTED_MESSAGE = 10001;
    /**
     * Tags for child-fragment dialogs; the show and hide methods look dialogs up by these tags so
     * repeated calls reuse one instance instead of stacking copies.
     */
    protected final static String TAG_CLEAR_DATA_PROGRESS_DIALOG = "clear_data_progress";
    protected final static String TAG_CLEAR_DATA_FINISHED_DIALOG = "clear_data_finished";
    protected final static String TAG_CLEAR_DATA_DIALOG = "clear_data_dialog";
    protected final static String TAG_SYNC_DIALOG = "sync_dialog";
    /**
     * Set in onStart from getActivity(); every device command and goal update goes through it.
     */
    protected HomeActivity homeActivity;
    protected Button sync;
    protected View syncPanel;
    /**
     * Session that toDB attaches to each row it writes; each device path replaces it through
     * createSession before writing.
     */
    protected Session session;
    /**
     * Records received since processConnectionStart reset it to 0. Vicro sync completes at 7 and
     * Vidonn at ViddonResponse.HOURS, and the watchdog only hides the connecting dialog while it
     * is still 0.
     */
    protected int historyCount = 0;
    /**
     * One handle shared by the polling tasks, the 20-second error check and the Vicro no-data
     * timer, so arming one of them replaces the handle the others used.
     */
    protected Timer timer;
    /**
     * Handle of the 45-second watchdog; set to null once it is cancelled, so the null checks treat
     * it as idle.
     */
    protected Timer connectTimer;
    protected AlertDialog connectionProgressDialog;
    /**
     * Baseline subtracted from the Vicro calorie value before that value is stored.
     */
    protected double startCalories = 0;
    /**
     * Counts firings of the 20-second error check; it is reset by a tap, by curve data and by a
     * data-reset request, and the fifth firing gives up.
     */
    protected int reconnectionCounter = 0;

    /**
     * Handler for posting/processing messages
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets the Handler's own handleMessage run after this callback.
            switch (msg.what) {
                case ZALBEFEN_SYNC_STARTED_MESSAGE:
                    hideConnectionProgressDialog();
                    showProgressDialog();
                    break;
            }
            return false;
        }
    });

    /**
     * Method for finding a sync button for a fragment
     *
     * @param view - parent view
     */
    protected void findSync(View view) {

        syncPanel = view.findViewById(R.id.sync_panel);
        // The listener set below is the only sync entry point: auto sync in onStart and the
        // start_sync broadcast both reach it through performClick.
        sync = (Button) view.findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "--------------------");
                Log.d(TAG, "Sync button clicked.");
                Log.d(TAG, "--------------------");

                // A fresh tap restarts the five-attempt budget of the error check.
                reconnectionCounter = 0;
                // Stamps the tap time before any device work begins, whether or not the sync later
                // succeeds.
                updateSyncTime();
                // The device type chooses the path, and ZalbeFen2600 and ZalbeFen5200 share one.
                GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());

                switch (deviceType) {
                    case MILLION_PEDOMETER:
                        homeActivity.millionSync();
                        break;
                    case ZENCRO:
                        homeActivity.readHistoryValueVidonn();
                        break;
                    case VICRO:
                        startSyncVicro();
                        break;
                    case ZalbeFen2600:
                    case ZalbeFen5200:
                        startSyncZalbeFen();
                        break;
                    // UNKNOWN and any type without a case start no device work here.
                    default:
                        break;
                }

                // Every type except UNKNOWN, including types with no case above, resets the count,
                // arms the watchdog and shows the connecting dialog.
                if (deviceType != GncUtils.GncDeviceType.UNKNOWN) {
                    processConnectionStart();
                }
            }
        });
    }

    /**
     * Hook for subclasses; returning false stops onStart from clicking sync on its own.
     */
    protected boolean isAutoSync() {
        return true;
    }

    /**
     * Method for showing dialog if the device could not be connected
     */
    private void showConnectionErrorDialog() {

        Log.d(TAG, "--------------------");
        Log.d(TAG, "Connection error dialog.");
        Log.d(TAG, "--------------------");

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(R.string.dialog_title_could_not_connect);
        myAlertDialog.setMessage(R.string.dialog_message_no_device_data);

        // The connecting dialog is closed before the error dialog appears, so the two never show
        // together.
        hideConnectionProgressDialog();

        myAlertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If the fragment has been detached by the time OK is pressed, the tap does
                // nothing; otherwise HomeActivity is started again.
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                }
            }
        });
        myAlertDialog.show();
    }

    /**
     * Lays the records end to end in 10-minute slots that begin at the response date. For example,
     * with a date of 08:00 and records Daily, Reserved, Sleep, the Daily record covers 08:00–08:10
     * and the Sleep record 08:10–08:20, because a Reserved record is skipped before begin moves
     * forward and so uses no slot.
     */
    private void processZalbeFenSyncResponse(SportsDataCurveGraphResponse sportsDataCurveGraphResponse) {
        if (sportsDataCurveGraphResponse == null || sportsDataCurveGraphResponse.getRecords() == null)
        {
            return;
        }
        // Read once, so every slot is compared against the same instant.
        Calendar now = Calendar.getInstance();
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(sportsDataCurveGraphResponse.getDate());
        Calendar end;
        // Read once with an empty default and passed to every saved record.
        String deviceId = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
        GncUtils.GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());
        for (ActivityRecord record : sportsDataCurveGraphResponse.getRecords()) {
            if (record.getMode() == ActivityRecord.ActivityMode.Reserved) {
                continue;
            }
            // each record covers a 10 minute interval
            end = (Calendar) begin.clone();
            end.add(Calendar.MINUTE, 10);
            // Slots that begin at or after now are not saved, but begin still moves past them.
            if (begin.getTimeInMillis() < now.getTimeInMillis()) {
                saveZalbeFenRecord(deviceId, deviceType, begin, end, record);
            }
            begin = end;
            // Stores the response date, which is the start of the first slot, as the last sync
            // time; every non-reserved record writes the same value again.
            GncUtils.updateLastSyncTime(getActivity(), sportsDataCurveGraphResponse.getDate());
        }
    }

    /**
     * Daily and Sports modes become Steps rows, and any other mode becomes Sleep. A Steps record
     * with zero steps is dropped, while Sleep records are kept even when their step count is zero.
     */
    private void saveZalbeFenRecord(String deviceId, GncUtils.GncDeviceType deviceType, Calendar begin, Calendar end, ActivityRecord record) {
        String currentMeasurementId = getCurrentMeasurementId(begin.getTimeInMillis(), end.getTimeInMillis());
        Session.Type sessionType;
        if ((record.getMode() == ActivityRecord.ActivityMode.DailyMode) || (record.getMode() == ActivityRecord.ActivityMode.SportsMode)) {
            sessionType = Session.Type.Steps;
        } else {
            sessionType = Session.Type.Sleep;
        }
        if ((sessionType == Session.Type.Steps) && (record.getSteps() == 0)) {
            return;
        }
        // Stride is stored as a float and truncated to an int that is read as centimetres, since
        // dividing by 100 below gives metres.
        int strideLength = AccessPreferences.get(getActivity(), "stride_length", 0f).intValue();
        double weight = AccessPreferences.get(getActivity(), "weight", 0f);
        int steps = record.getSteps();
        // Example: a stride of 75 and 1000 steps give an int product of 75000, and dividing it as
        // a double by 100 gives 750.0 m.
        double distanceInMeters = (double) (strideLength * steps) / 100;
        // Example: a weight of 70 (truncated to an int), 1000 steps and a stride of 75 give 70 ×
        // 1000 × 0.75 × 0.78 = 40950, which divided by 1000 is 40.95.
        double kilocalories = ((int) weight * steps * (strideLength / 100.0) * 0.78) / 1000;
        // toDB attaches the session field, so it must be set before the call.
        session = createSession(begin, end, sessionType);
        // The enum's toString is stored as the row's device type, and the session type decides
        // whether the row counts as steps or sleep.
        toDB(currentMeasurementId, deviceId, deviceType.toString(), begin.getTimeInMillis(),
                end.getTimeInMillis(), kilocalories, distanceInMeters, steps, sessionType);
    }

    /**
     * Shown when data never arrives; it dismisses connectionProgressDialog directly, so onStart
     * must have created that dialog first.
     */
    private void showNotLoadedDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(R.string.dialog_title_no_device_data);
        myAlertDialog.setMessage(R.string.dialog_message_no_device_data);

        if (connectionProgressDialog.isShowing()) {
            connectionProgressDialog.dismiss();
        }

        myAlertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK restarts HomeActivity from this fragment's activity.
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        });
        myAlertDialog.show();
    }

    /**
     * Method for start Vicro sync
     */
    private void startSyncVicro() {


        // Polls connectVicro every 5 s from now on, until a Vicro data broadcast or the connection
        // watchdog cancels the timer. TimerTask runs on the timer's own thread, which is why the
        // work goes through runOnUiThread. A timer from an earlier tap is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homeActivity.connectVicro();

                    }
                });
            }
        }, 0, VICRO_CONNECTION_DELAY);
    }

    /**
     * Arms the one-shot 45-second watchdog and cancels any earlier one first. When it fires, it
     * stops polling, hides the sync dialogs and shows the connection error dialog. Every data
     * broadcast that cancels connectTimer first keeps this from happening.
     */
    private void startConnectionTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // The connecting dialog is only hidden here when no record has been
                        // counted.
                        if (connectionProgressDialog.isShowing() && historyCount == 0) {
                            hideConnectionProgressDialog();
                        }
                        hideProgressDialog();
                        showConnectionErrorDialog();
                    }
                });
            }
        }, GENERAL_CONNECTION_DELAY);
    }

    /**
     * Retries every 13 s, starting immediately, until zalbeFen2600Sync returns true. This path
     * serves both ZalbeFen models.
     */
    private void startSyncZalbeFen() {

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A true result is treated as the sync having started: the dialogs are
                        // swapped and polling stops, while the watchdog stays armed until data or
                        // a finish broadcast cancels it.
                        if (homeActivity.zalbeFen2600Sync()) {
                            hideConnectionProgressDialog();
                            showProgressDialog();
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }

                    }
                });
            }
        }, 0, ZALBEFEN_CONNECTION_DELAY);
    }

    /**
     * Fires 20 s after being armed unless a later broadcast cancels it. Each firing counts one
     * attempt, and the fifth disconnects and shows the no-data dialog. Before that, a ZalbeFen
     * device set gets a fresh sync with a new connection watchdog, while other device sets only
     * move the counter.
     */
    private void startSyncErrorCheckTimer() {
        // Replaces the shared timer handle without cancelling the old one; the next data broadcast
        // or cancelTimers cancels this check through that handle.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,
                                String.format("Connection attempt %d", reconnectionCounter));
                        // The log shows the count before it is raised, so the attempts are logged
                        // as 0 to 4 and the firing that raises it to 5 gives up.
                        reconnectionCounter++;
                        if (reconnectionCounter >= 5) {
                            homeActivity.disconnectZalbeFen();
                            homeActivity.addMissingGoals();
                            showNotLoadedDialog();
                        }else {
                            GncUtils.DeviceSet ds = GncUtils.getSupportedDeviceSet(getActivity());
                            // Only the ZalbeFen device set has a case; for other sets this firing
                            // only raises the counter.
                            switch (ds) {
                                case ZalbeFen:
                                    hideProgressDialog();
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    // Restores the last sync time before restarting, then polls
                                    // again and arms a new watchdog with historyCount back at 0.
                                    homeActivity.recoverZalbeFenLastSyncTime();
                                    startSyncZalbeFen();
                                    processConnectionStart();
                                    break;
                            }
                        }
                    }
                });
            }
        }, READ_DATA_ERROR_DELAY);
    }

    /**
     * Requires connectionProgressDialog from onStart. It resets the record count, marks
     * HomeActivity's caller as daily-activity sync, arms the watchdog and shows the connecting
     * dialog.
     */
    private void processConnectionStart() {
        historyCount = 0;
        homeActivity.cl = HomeActivity.callingClass.DailyActivitySyncData;
        startConnectionTimer();
        connectionProgressDialog.show();
    }

    /**
     * Method for stopping all timers
     */
    private void cancelTimers() {

        // Both handles are nulled after cancelling, so later null checks treat them as idle.
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showProgressDialog() {
        // Timers and the handler can call this after the fragment is detached; without the isAdded
        // check, getChildFragmentManager and getString would run on a detached fragment.
        if (isAdded ()) {
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_SYNC_DIALOG);
            // A new dialog is only created when none exists under the tag or the existing one is
            // not visible.
            if ((progressDialogFragment == null) || (!progressDialogFragment.isVisible())) {
                progressDialogFragment = ProgressDialogFragment.New(getString(R.string.dialog_title_syncing), getString(R.string.dialog_message_syncing));
                progressDialogFragment.show(getChildFragmentManager(), TAG_SYNC_DIALOG);
            }
        }
    }

    private void showClearDataProgressDialog() {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_CLEAR_DATA_PROGRESS_DIALOG);
        if ((progressDialogFragment == null) || (!progressDialogFragment.isVisible())) {
            // The dialog has no title, only the clear-data message.
            progressDialogFragment = ProgressDialogFragment.New(null, getString(R.string.dialog_message_clear_data));
            progressDialogFragment.show(getChildFragmentManager(), TAG_CLEAR_DATA_PROGRESS_DIALOG);
        }
    }

    private void updateSyncTime() {
        Calendar calendar = Calendar.getInstance();

        // Written to the private "million" preferences file with commit, which writes
        // synchronously before returning.
        SharedPreferences settings =  getActivity().getSharedPreferences("million",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("million_last_sync_time", calendar.getTimeInMillis());
        editor.commit();
    }

    private void hideProgressDialog() {
        // Dismisses the dialog found under the tag whether or not it is visible; if none exists,
        // nothing happens.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_SYNC_DIALOG);
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    private void hideClearDataProgressDialog() {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_CLEAR_DATA_PROGRESS_DIALOG);
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    private void hideConnectionProgressDialog() {
        // The dialog is null until onStart creates it, so the check lets this run safely before
        // then.
        if (connectionProgressDialog != null) {
            if (connectionProgressDialog.isShowing()) {
                connectionProgressDialog.dismiss();
            }
        }
    }

    private void showClearDataConfirmationDialog() {
        Log.d(TAG, "SHOW CLEAR DATA DIALOG");
        ClearDataConfirmationDialogFragment clearDataDialogFragment =
                ClearDataConfirmationDialogFragment.New(R.string.title_clear_data, R.string.label_clear_data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showClearDataProgressDialog();
                        homeActivity.clearZalbeFenData();
                    }
                });
        clearDataDialogFragment.show(getChildFragmentManager(), TAG_CLEAR_DATA_DIALOG);

    }

    private void showClearDataFinishedDialog() {
        AlertDialogFragment clearDataFinishedDialog = AlertDialogFragment.New(null, getString(R.string.dialog_message_clear_data_finished),
                new DialogInterface.OnClickListener() {
                    // The OK button only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
        clearDataFinishedDialog.show(getChildFragmentManager(), TAG_CLEAR_DATA_FINISHED_DIALOG);
    }

    /**
     * Receiver for all device sync events
     */
    protected final BroadcastReceiver bleViddonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // Curve data for ZalbeFen: resets the attempt count, stops both timers and stores the
            // records. It then arms the 20-second check, which the refresh or sync-finished
            // broadcast cancels through cancelTimers.
            if (action.equals("com.gnc.bluetooth.le.freerun.GET_FREERUN_SPORTS_DATA_CURVE_GRAPH_OK")) {
                reconnectionCounter = 0;
                hideConnectionProgressDialog();
                cancelTimers();
                if (intent.hasExtra("com.gnc.bluetooth.le.EXTRA_DATA")) {
                    final SportsDataCurveGraphResponse sportsDataCurveGraphResponse = intent.getParcelableExtra("com.gnc.bluetooth.le.EXTRA_DATA");
                    if (sportsDataCurveGraphResponse != null) {
                        processZalbeFenSyncResponse(sportsDataCurveGraphResponse);
                    }
                }

                homeActivity.disconnectZalbeFenIfNeeded();
                startSyncErrorCheckTimer();
            } else if (action.equals("com.gnc.actions.start_sync")) {
                // Replays a button tap, so a broadcast sync takes exactly the manual path.
                sync.performClick();
            } else if (action.equals("million_services_discovered")) {
                // Million pedometer found: the watchdog is stopped and no new one is armed, so
                // only the progress dialog remains until the refresh broadcast arrives.
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }
                hideConnectionProgressDialog();
                showProgressDialog();

            } else if (action.equals("com.gnc.bluetooth.le.freerun.DATA_RESET_REQUIRED")) {
                Log.d(TAG, "DATA RESET REQUIRED");
                // Stops every timer and dialog so that no retry or error dialog competes with the
                // clear-data confirmation.
                reconnectionCounter = 0;
                hideConnectionProgressDialog();
                hideProgressDialog();
                cancelTimers();
                showClearDataConfirmationDialog();
            } else if (action.equals("com.gnc.bluetooth.le.freerun.DATA_RESET_FINISHED")) {
                hideClearDataProgressDialog();
                showClearDataFinishedDialog();
                // After the clear, the device time is reset; the SET_DEVICE_TIME_FINISHED
                // broadcast then disconnects.
                homeActivity.resetZalbeFenTime();
            } else if (action.equals("com.gnc.bluetooth.le.freerun.SET_DEVICE_TIME_FINISHED")) {
                homeActivity.disconnectZalbeFen();
            } else if (action.equals("action_refresh")|| action.equals("com.gnc.bluetooth.le.freerun.ZALBEFEN_SYNC_FINSHED")) {

                // Common finish path: stop the timers, fill in goals, close both dialogs and let
                // the subclass redraw.
                cancelTimers();

                homeActivity.addMissingGoals();
                hideConnectionProgressDialog();
                hideProgressDialog();
                showData();
            } else if ("offline_data_recieved_vicro".equals(action)) {

                // Each Vicro record stops polling and the watchdog before it is stored.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }

                VicroResponse vicroResponse = new VicroResponse(intent);

                // Each Vicro record gets its own session, from beginDate here to endDate through
                // endSession below.
                session = createSession(vicroResponse.beginDate);

                currentCalories = 0;

                // Example: 1000 paces with a stride of 70 give 1000 × 70 / 100 = 700.0 metres.
                double vicroDistance = vicroResponse.paceCount * new StrideProvider(getActivity()).load().getDouble() / 100;

                // Calories are a tenth of the distance, so 700 m gives 70.
                currentCalories = vicroDistance / 10;

                String currentId = getCurrentMeasurementId(vicroResponse.beginDate.getTimeInMillis(), vicroResponse.endDate.getTimeInMillis());
                // Uses the eight-argument overload, so the row is typed Steps; the bracelet name
                // fills the device type column and the distance is cut to whole metres.
                toDB(currentId, AccessPreferences.get(getActivity(), "bracelet.uuid", ""),
                        AccessPreferences.get(getActivity(), "bracelet.name", ""),
                        vicroResponse.beginDate.getTimeInMillis(), vicroResponse.endDate.getTimeInMillis(), currentCalories - startCalories, (int) vicroDistance,
                        vicroResponse.paceCount);
                // If no further record arrives within 20 s, goals are filled in and the no-data
                // dialog is shown; the next record cancels this at the top of this branch.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                homeActivity.addMissingGoals();
                                showNotLoadedDialog();
                            }
                        });
                    }
                }, READ_DATA_ERROR_DELAY);

                historyCount++;

                endSession(vicroResponse.endDate.getTimeInMillis());
                homeActivity.addMissingGoals();
                // Seven records complete the Vicro sync; the pending no-data timer is cancelled
                // and the data is shown.
                if (historyCount == 7) {
                    hideProgressDialog();
                    connectionProgressDialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    showData();
                }
            } else if ("com.vidonn.bt.ls_DATA".equals(action)) {

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }

                // If parsing throws, the branch returns with both timers already cancelled, so
                // nothing more fires for this broadcast.
                ViddonResponse viddonResponse = null;
                try {
                    viddonResponse = new ViddonResponse(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (viddonResponse == null) {
                    return;
                }
                try {
                    // Rows already stored in this hour's range are deleted first, so a repeated
                    // sync replaces them; a database error only shows a toast and storing
                    // continues.
                    StepsDAO stepsDAO = DatabaseSingleton.getManager().getDAO(Steps.class);
                    stepsDAO.deleteStepsInTimeRange(viddonResponse.beginDate, viddonResponse.endDate);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
                }

                // The first hour opens a new session and resets the running calories; the hours
                // after it reuse that session.
                if (viddonResponse.isFirstHour()) {
                    Log.d(TAG, String.format("Creating VIDONN session by isFirstHour (%s)",
                            viddonResponse.beginDate.getTime().toString()));
                    session = createSession(viddonResponse.beginDate);
                    currentCalories = 0;
                }

                String currentId = getCurrentMeasurementId(viddonResponse.beginDate.getTimeInMillis(), viddonResponse.endDate.getTimeInMillis());

                // Calories add up within a session: hourly distances of 300 and 500 store 30 and
                // then 80, so each row holds the running total.
                currentCalories += (double) viddonResponse.distance / 10;
                toDB(currentId, AccessPreferences.get(getActivity(), "bracelet.uuid", ""),
                        AccessPreferences.get(getActivity(), "bracelet.name", ""),
                        viddonResponse.beginDate.getTimeInMillis(), viddonResponse.endDate.getTimeInMillis(), currentCalories, viddonResponse.distance,
                        viddonResponse.steps);
                historyCount++;

                // The last hour closes the session, so the next first-hour record starts a new
                // one.
                if (viddonResponse.isLastHour()) {
                    Log.d(TAG, String.format("Ending VIDONN session by isLastHour() (%s)",
                            viddonResponse.endDate.getTime().toString()));
                    endSession(viddonResponse.endDate.getTimeInMillis());
                    homeActivity.addMissingGoals();
                    currentCalories = 0;
                }

                // Re-armed after every hour; the next hour's broadcast cancels it at the top of
                // this branch, so it fires only after 20 s with no data.
                startSyncErrorCheckTimer();

                // one week of hourly records received
                if (historyCount == ViddonResponse.HOURS) {
                    connectionProgressDialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    showData();
                }


            } else if ("com.vidonn.bt.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Once services are discovered, the history read is started.
                homeActivity.readHistoryValueVidonn();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        homeActivity = (HomeActivity) getActivity();

        final IntentFilter intentFilter = new IntentFilter();

        // Actions with no branch in the receiver pass through it with no effect.
        intentFilter.addAction("com.vidonn.bt.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.vidonn.bt.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.vidonn.bt.dq_DATA");
        intentFilter.addAction("com.vidonn.bt.ls_DATA");
        intentFilter.addAction("com.vidonn.bt.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("offline_data_recieved_vicro");
        intentFilter.addAction("action_refresh");
        intentFilter.addAction("million_services_discovered");
        intentFilter.addAction("com.gnc.bluetooth.le.freerun.ZALBEFEN_SYNC_FINSHED");
        intentFilter.addAction("com.gnc.bluetooth.le.freerun.GET_FREERUN_SPORTS_DATA_CURVE_GRAPH_OK");
        intentFilter.addAction("com.gnc.bluetooth.le.freerun.DATA_RESET_REQUIRED");
        intentFilter.addAction("com.gnc.bluetooth.le.freerun.DATA_RESET_FINISHED");
        intentFilter.addAction("com.gnc.bluetooth.le.freerun.SET_DEVICE_TIME_FINISHED");
        intentFilter.addAction("com.gnc.actions.start_sync");

        if (homeActivity != null) {
            Log.d(this.getClass().getSimpleName(), "REGISTERING RECEIVER");
            if (needReceiver()) {
                // From Android 13, a runtime-registered receiver must state an export flag;
                // RECEIVER_NOT_EXPORTED lets only this app's own broadcasts reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    homeActivity.registerReceiver(bleViddonBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    homeActivity.registerReceiver(bleViddonBroadcastReceiver, intentFilter);
                }
            }

        }

        // Must exist before the auto-sync click below, because processConnectionStart shows it.
        createConnectionProgressDialog();

        // An empty Timer with no task, so later code can cancel a non-null handle.
        timer = new Timer();
        currentCalories = 0;

        GncUtils.GncDeviceType deviceType =
                GncUtils.getConnectedPedometerType(getActivity());

        // Only these three types sync on their own; the others wait for a tap or a broadcast.
        if (deviceType == GncUtils.GncDeviceType.MILLION_PEDOMETER || deviceType == GncUtils.GncDeviceType.ZalbeFen2600 || deviceType == GncUtils.GncDeviceType.ZalbeFen5200) {
            long lastSyncTime = AccessPreferences.get(getActivity(), "million_last_sync_time", 0L);
            Calendar now = Calendar.getInstance();
            long difference = now.getTimeInMillis() - lastSyncTime;
            // auto sync at most every 30 minutes
            if (isAutoSync() && difference >= 1800000) {
                sync.performClick();
                // Stores the time of this auto sync so that starts within the next 30 minutes skip
                // it.
                AccessPreferences.commit(getActivity(), "million_last_sync_time", now.getTimeInMillis());
            }
        }

    }

    private void createConnectionProgressDialog() {
        connectionProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable by the user, so only code paths in this class close it.
        connectionProgressDialog.setCancelable(false);
        connectionProgressDialog.setTitle(R.string.title_connecting);
        connectionProgressDialog.setMessage(getString(R.string.label_connecting));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(this.getClass().getSimpleName(), "UNREGISTERING RECEIVER");
        // Unregistering and cancelling on stop keeps broadcasts and timer tasks from reaching a
        // stopped fragment.
        unregisterReceiver();
        cancelTimers();
    }

    protected boolean needReceiver() {
        return true;
    }

    protected void unregisterReceiver() {
        try {
            if (needReceiver()){
                homeActivity.unregisterReceiver(bleViddonBroadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected double getCalories() {
        // Returns the running value set by the Vicro and Vidonn branches.
        return currentCalories;
    }

    @Override
    protected Integer getDeviceId() {
        // Splits the stored bracelet UUID at each colon and passes the parts to
        // GncUtils.getDeviceId.
        return GncUtils.getDeviceId(AccessPreferences.get(getActivity(),
                "bracelet.uuid", "").split(":"));
    }

    /**
     * Example: uuid "AA:BB" with begin 1000 and end 2000 gives "AA:BB_1000_2000"; the same slot
     * synced again gets the same id, so createOrUpdate overwrites the row.
     */
    protected String getCurrentMeasurementId (long beginDate, long endDate) {
        String deviceID = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
        return String.format(Locale.getDefault(), "%s_%d_%d",
                deviceID, beginDate, endDate);
    }
    @SuppressLint("SimpleDateFormat")
    private long getLongTime(String date) {

        // Parses the text in the pattern's local form; if parsing fails, d keeps the Date created
        // below, so the current time is returned.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        try {
            d = f.parse(date);
        } catch (ParseException e) {
        }
        return d.getTime();
    }

    /**
     * Overload that stores the row typed as Steps.
     */
    private void toDB(String currentId, String deviceId, String deviceType, long beginDate, long endDate, double calories, double distance, int steps) {
        toDB(currentId, deviceId, deviceType, beginDate, endDate, calories, distance, steps, Session.Type.Steps);
    }

    /**
     * Builds one row linked to the current session field and writes it with createOrUpdate keyed
     * by currentId, so ids that repeat update the row instead of duplicating it. The distance is
     * truncated to whole metres, and a database error only shows a toast.
     */
    private void toDB(String currentId, String deviceId, String deviceType, long beginDate, long endDate, double calories, double distance, int steps, Session.Type type) {
        Steps step = new Steps();
        step.setSession(session);
        step.setId(currentId);
        step.setDeviceType(deviceType);
        step.setStartTimeMillis(beginDate);
        step.setEndTimeMillis(endDate);
        step.setNumberOfSteps(steps);
        step.setCalories(calories);
        step.setDistanceInMeter((int) distance);
        try {
            StepsDAO stepsDAO = DatabaseSingleton.getManager().getDAO(Steps.class);
            stepsDAO.createOrUpdate(step);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called on the UI thread when a sync completes or a refresh arrives, so the subclass can
     * reload and redraw its data.
     */
    public abstract void showData();

}
