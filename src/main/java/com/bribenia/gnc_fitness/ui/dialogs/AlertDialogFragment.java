/*
 * Builds a plain alert dialog from a title, a message and up to two click listeners supplied
 * through the New factory.
 */
package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Message dialog with an OK button and, when a listener is given, a Cancel button; the title may be null.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Set by New; a fragment made with the plain constructor has both null.
     */
    private DialogInterface.OnClickListener positive, negative;

    /**
     * The title and message travel in the arguments Bundle and are read back in onCreateDialog;
     * the listeners are held in fields set only here.
     */
    public static AlertDialogFragment New(String title, String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.positive = positive;
        fragment.negative = negative;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, positive);
        if (negative != null) {
            builder.setNegativeButton(android.R.string.cancel, negative);
        }
        return builder.create();
    }
}
