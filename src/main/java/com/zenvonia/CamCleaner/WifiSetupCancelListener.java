/*
 * When the attached dialog is cancelled, calls CamCfgDevWifiSetupActivity.cancelSetup; the dialog
 * argument is not used.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class WifiSetupCancelListener implements DialogInterface.OnCancelListener {
    WifiSetupCancelListener(CamCfgDevWifiSetupActivity camCfgDevWifiSetupActivity) {
        this.activity = camCfgDevWifiSetupActivity;
    }

    final CamCfgDevWifiSetupActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.cancelSetup();
    }
}
