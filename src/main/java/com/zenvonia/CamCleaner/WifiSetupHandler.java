/*
 * Runs the Wi-Fi setup activity's checkSetupResult when a message with code 1 arrives on the
 * handler's thread; other codes are dropped.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class WifiSetupHandler extends Handler {
    WifiSetupHandler(CamCfgDevWifiSetupActivity camCfgDevWifiSetupActivity) {
        this.activity = camCfgDevWifiSetupActivity;
    }

    final CamCfgDevWifiSetupActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.checkSetupResult();
                return;
            default:
                return;
        }
    }
}
