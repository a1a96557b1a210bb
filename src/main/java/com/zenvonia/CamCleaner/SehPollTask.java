/*
 * Each timer tick restarts the LAN search through the activity's restartSearch.
 */
package com.zenvonia.CamCleaner;

import java.util.TimerTask;

/**
 * Runs on the timer's thread and hands the new search to the UI thread.
 */
class SehPollTask extends TimerTask {
    SehPollTask(CamSehActivity camSehActivity) {
        this.activity = camSehActivity;
    }

    final CamSehActivity activity;

    @Override
    public void run() {
        // The task never cancels itself; it runs as long as its timer keeps scheduling it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.restartSearch();
            }
        });
    }
}
