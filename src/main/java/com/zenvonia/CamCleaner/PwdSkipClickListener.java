/*
 * Dialog button listener that opens the selected camera anyway, the same path a tap takes for a
 * camera whose password was changed.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class PwdSkipClickListener implements DialogInterface.OnClickListener {
    PwdSkipClickListener(CamListActivity camListActivity) {
        this.activity = camListActivity;
    }

    final CamListActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openCam();
    }
}
