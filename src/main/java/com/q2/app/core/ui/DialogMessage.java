package com.q2.app.core.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a title and a message and no buttons, such as the system maintenance notice.
 * Whether it can be dismissed is left to the caller (setCancelable).
 */
public class DialogMessage extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Title and message travel in the arguments, so they survive when the fragment is recreated
     * after a configuration change.
     */
    public static DialogMessage newInstance(String title, String message) {
        DialogMessage dialog = new DialogMessage();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        dialog.setArguments(arguments);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the dialog was not created with newInstance.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .create();
    }
}
