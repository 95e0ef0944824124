package com.kn.medisens.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows an alert with a title, a message and an OK button that closes it.
 */
public class AlertDialogBoxClass {
    Context context;

    public AlertDialogBoxClass(Context mContext) {
        context = mContext;
    }

    public void AlertDialogBoxCheck(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
