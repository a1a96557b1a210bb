/*
 * Dialog button handler for CamCfgDevWifiSetupActivity that does nothing on click, so pressing the
 * button only closes the dialog.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class NoOpWifiSetupListener implements DialogInterface.OnClickListener {
    NoOpWifiSetupListener(CamCfgDevWifiSetupActivity camCfgDevWifiSetupActivity) {
        this.activity = camCfgDevWifiSetupActivity;
    }

    final CamCfgDevWifiSetupActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
