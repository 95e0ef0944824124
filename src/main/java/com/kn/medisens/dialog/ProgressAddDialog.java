/*
 * Holds the Context passed to its constructor; no other behaviour.
 */
package com.kn.medisens.dialog;

import android.content.Context;

public class ProgressAddDialog {
    Context context;

    public ProgressAddDialog(Context mContext) {
        context=mContext;
    }
}
