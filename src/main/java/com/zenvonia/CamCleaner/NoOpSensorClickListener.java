/*
 * Dialog button handler for CamCfg433MActivity that does nothing on click, so the button only
 * closes the dialog.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class NoOpSensorClickListener implements DialogInterface.OnClickListener {
    NoOpSensorClickListener(CamCfg433MActivity camCfg433MActivity) {
        this.activity = camCfg433MActivity;
    }

    final CamCfg433MActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
