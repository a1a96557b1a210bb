package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Keeps the view only through a weak reference, so queued messages do not hold it in memory.
 */
class AlarmHandler extends Handler {
    AlarmHandler(CamAlarmView camAlarmView) {
        this.viewRef = new WeakReference<>(camAlarmView);
    }

    @Override
    public void handleMessage(Message msg) {
        CamAlarmView alarmView = this.viewRef.get();
        if (alarmView == null) {
            return;
        }
        // 1 rebuilds the alarm list and 2 dismisses the progress display. Other codes, and any code
        // once the view has been collected, are ignored.
        switch (msg.what) {
            case 1:
                alarmView.updateAlarmList();
                return;
            case 2:
                alarmView.dismissProgress();
                return;
            default:
                return;
        }
    }

    WeakReference<CamAlarmView> viewRef;
}
