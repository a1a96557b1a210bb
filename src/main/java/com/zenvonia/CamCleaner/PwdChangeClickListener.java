/*
 * Dialog button listener that opens the password settings through the list activity; the which
 * value is not read.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class PwdChangeClickListener implements DialogInterface.OnClickListener {
    PwdChangeClickListener(CamListActivity camListActivity) {
        this.activity = camListActivity;
    }

    final CamListActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openPasswordSettings();
    }
}
