/*
 * Maps messages for the e-mail configuration activity onto its screen updates: code 1 refreshes
 * the e-mail fields, code 2 shows the test result, code 3 shows the test error, and other codes
 * are dropped.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class EmailHandler extends Handler {
    EmailHandler(CamCfgEMailActivity camCfgEMailActivity) {
        this.activity = camCfgEMailActivity;
    }

    final CamCfgEMailActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.updateEmailFields();
                return;
            case 2:
                this.activity.showTestResult();
                return;
            case 3:
                this.activity.showTestError();
                return;
            default:
                return;
        }
    }
}
