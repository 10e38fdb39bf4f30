/*
 * Progress dialog shown as a spinner, with its text passed through the arguments Bundle by the New
 * factory.
 */
package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Non-cancelable indeterminate progress dialog; the title may be null.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment New(String title, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        // Back and touches outside cannot dismiss it, so whoever shows it must dismiss it once the
        // work ends.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getString("title"));
        dialog.setMessage(getArguments().getString("message"));
        // No progress value is ever set, so the spinner runs until dismissal.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
