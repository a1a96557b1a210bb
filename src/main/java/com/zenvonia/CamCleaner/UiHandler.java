/*
 * Passes live-screen events to CamLiveActivity on the main thread. The main looper is bound in the
 * constructor, so any thread may send messages here. Unknown codes are ignored.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UiHandler extends Handler {
    UiHandler(CamLiveActivity camLiveActivity) {
        super(Looper.getMainLooper());
        this.activity = camLiveActivity;
    }

    final CamLiveActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.handleFrameMessage(msg);
                break;
            case 4:
                activity.syncSeekBars();
                break;
            case 5:
                activity.showToast(activity.getString(R.string.str_link_lost));
                // The toast is shown first; toasts outlive the activity, so the message stays
                // after finish.
                activity.finish();
                break;
            // null is passed because the message carries no MotionEvent.
            case 7:
                // a tap on the live view
                activity.onSingleTapUp(null);
                break;
            case 8:
                activity.stopTalk();
                break;
            case 10:
                activity.restoreRecordState(msg);
                break;
            case 12:
                activity.refreshButtons();
                break;
            case 13:
                // This only clears the flag; nothing is redrawn here.
                activity.moveDetected = false;
                break;
            default:
                break;
        }
    }
}
