/*
 * A timer task that drives the live screen's periodic onTick on the UI thread and stops itself
 * once the activity is destroyed.
 */
package com.zenvonia.CamCleaner;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    RefreshTimerTask(CamLiveActivity camLiveActivity) {
        this.activity = camLiveActivity;
    }

    final CamLiveActivity activity;

    /**
     * Runs on the timer thread and hands the tick to the UI thread. The task ends with the
     * activity.
     */
    @Override
    public void run() {
        if (activity.isDestroyed()) {
            // cancel stops only later runs of this task; the Timer itself keeps running.
            cancel();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onTick();
            }
        });
    }
}
