/*
 * Clicking the dialog button this is attached to calls CamCfgDevWifiSetupActivity.confirmSetup,
 * whichever button index was pressed.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class WifiSetupOkListener implements DialogInterface.OnClickListener {
    WifiSetupOkListener(CamCfgDevWifiSetupActivity camCfgDevWifiSetupActivity) {
        this.activity = camCfgDevWifiSetupActivity;
    }

    final CamCfgDevWifiSetupActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.confirmSetup();
    }
}
