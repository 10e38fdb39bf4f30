/*
 * Confirmation dialog whose title and message are string resource ids, kept in the arguments and
 * resolved when the dialog is built.
 */
package com.bribenia.gnc_fitness.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bribenia.gnc_fitness.R;

/**
 * Asks before the device data is cleared; Confirm runs the listener, Cancel only closes.
 */
public class ClearDataConfirmationDialogFragment extends DialogFragment {
    private DialogInterface.OnClickListener confirm;

    /**
     * titleId and messageId must be string resource ids, since onCreateDialog passes them to the
     * int overloads of setTitle and setMessage.
     */
    public static ClearDataConfirmationDialogFragment New(int titleId, int messageId, DialogInterface.OnClickListener confirm) {
        ClearDataConfirmationDialogFragment fragment = new ClearDataConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        fragment.setArguments(args);
        fragment.confirm = confirm;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(R.string.btn_confirm, confirm)
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }
}
