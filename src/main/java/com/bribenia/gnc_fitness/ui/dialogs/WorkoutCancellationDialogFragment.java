/*
 * Three-button dialog: New stores the texts in the arguments and the three listeners in fields,
 * and onCreateDialog binds each listener to its button.
 */
package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bribenia.gnc_fitness.R;

/**
 * Asked when leaving a workout: Save, Discard or Close (stay).
 */
public class WorkoutCancellationDialogFragment extends DialogFragment {
    /**
     * Set only in New; each may be null, in which case its button just closes the dialog.
     */
    private DialogInterface.OnClickListener save, discard, close;

    public static WorkoutCancellationDialogFragment New(String title, String message, DialogInterface.OnClickListener save,
                                                        DialogInterface.OnClickListener discard, DialogInterface.OnClickListener close) {
        WorkoutCancellationDialogFragment fragment = new WorkoutCancellationDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.save = save;
        fragment.discard = discard;
        fragment.close = close;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Save is the positive button, Discard the negative and Close the neutral, so the platform
        // places them in its usual slots; every button dismisses the dialog after its listener
        // runs.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.btn_save, save)
                .setNegativeButton(R.string.btn_discard, discard)
                .setNeutralButton(R.string.btn_close, close)
                .create();
    }
}
