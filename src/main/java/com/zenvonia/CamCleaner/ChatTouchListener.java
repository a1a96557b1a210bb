/*
 * Forwards every touch event on its view, whether press, move or release, to the live screen's
 * handleTalkTouch without filtering.
 */
package com.zenvonia.CamCleaner;

import android.view.MotionEvent;
import android.view.View;

class ChatTouchListener implements View.OnTouchListener {
    ChatTouchListener(CamLiveActivity camLiveActivity) {
        this.activity = camLiveActivity;
    }

    final CamLiveActivity activity;

    /**
     * Consumes the touch, so the release after a press also arrives here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.activity.handleTalkTouch(event);
        return true;
    }
}
