/*
 * Dispatches messages for the DDNS configuration activity on the handler's thread: code 1
 * refreshes the views, code 2 calls onInitDone, and other codes are ignored.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class DdnsHandler extends Handler {
    DdnsHandler(CamCfgDDNSActivity camCfgDDNSActivity) {
        this.activity = camCfgDDNSActivity;
    }

    final CamCfgDDNSActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.refreshViews();
                return;
            case 2:
                this.activity.onInitDone();
                return;
            default:
                return;
        }
    }
}
