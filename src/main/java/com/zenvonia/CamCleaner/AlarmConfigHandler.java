/*
 * Routes messages posted to the alarm configuration activity back into it: code 1 refreshes its
 * views, and any other code is ignored.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class AlarmConfigHandler extends Handler {
    AlarmConfigHandler(CamCfgAlarmActivity camCfgAlarmActivity) {
        this.activity = camCfgAlarmActivity;
    }

    final CamCfgAlarmActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.refreshViews();
                return;
            default:
                return;
        }
    }
}
