/*
 * Updates CamCfg433MActivity's sensor list from posted messages. Code 1 re-reads the sensors when
 * a device is set, then redraws the list and layout. Code 2 clears the learning flag, requests
 * fresh info and restarts learning if the device still reports learning running. Other codes are
 * ignored.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class Sensor433Handler extends Handler {
    Sensor433Handler(CamCfg433MActivity camCfg433MActivity) {
        this.activity = camCfg433MActivity;
    }

    final CamCfg433MActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (this.activity.device != null) {
                    this.activity.device.read433MSensors();
                }
                this.activity.sensorAdapter.notifyDataSetChanged();
                this.activity.refreshLayout();
                break;
            case 2:
                this.activity.learning = false;
                // Unlike case 1, this does not check device for null, so code 2 must only be sent
                // once a device is attached.
                this.activity.device.req433MInfor();
                if (this.activity.device.alarm433Info.isLearnRuning()) {
                    this.activity.startLearning();
                    break;
                }
                break;
        }
    }
}
