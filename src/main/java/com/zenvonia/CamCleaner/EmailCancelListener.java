/*
 * When the attached dialog is cancelled, calls the e-mail activity's cancelEmailTest; the listener
 * keeps no state of its own.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class EmailCancelListener implements DialogInterface.OnCancelListener {
    EmailCancelListener(CamCfgEMailActivity camCfgEMailActivity) {
        this.activity = camCfgEMailActivity;
    }

    final CamCfgEMailActivity activity;

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.cancelEmailTest();
    }
}
