/*
 * Adds the search results posted to this handler to the activity's adapter on the handler's
 * thread, then redraws the list.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class SehHandler extends Handler {
    SehHandler(CamSehActivity camSehActivity) {
        this.activity = camSehActivity;
    }

    final CamSehActivity activity;

    @Override
    public void handleMessage(Message msg) {
        // 1 carries a found SehDevice; the adapter keeps one row per UID.
        if (msg.what == 1) {
            activity.deviceAdapter.add((SehDevice) msg.obj);
            // The redraw happens even when the UID was a duplicate and nothing was added.
            activity.deviceAdapter.notifyDataSetChanged();
        }
    }
}
