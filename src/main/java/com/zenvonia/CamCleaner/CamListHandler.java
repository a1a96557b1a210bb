/*
 * Runs activity work posted as messages on the handler's thread: list redraws, snapshot saves and
 * the retry loop for a camera that is not online yet.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class CamListHandler extends Handler {
    CamListHandler(CamListActivity camListActivity) {
        this.activity = camListActivity;
    }

    final CamListActivity activity;
    private static final int MAX_RETRIES = 30;
    /**
     * One count is shared by every message-3 round, and it is reset only when the limit is
     * reached, so a later round starts from whatever count is left.
     */
    private int retries = 0;

    @Override
    public void handleMessage(Message msg) {
        // 1 redraws the list, 2 saves a snapshot, 3 means the new camera is not online yet.
        switch (msg.what) {
            case 1:
                activity.refreshAdapter();
                return;
            case 2:
                activity.saveSnapshot(msg);
                return;
            case 3:
                // connectOrRetry posts 3 again while the camera stays offline; after MAX_RETRIES
                // tries a second apart it gives up and the count starts over.
                activity.refreshAdapter();
                if (retries < MAX_RETRIES) {
                    retries++;
                    // The retry is posted to this same handler, so connectOrRetry runs on the
                    // handler's thread one second later.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.connectOrRetry();
                        }
                    }, 1000);
                } else {
                    // With 30 tries one second apart, giving up takes about 30 seconds after the
                    // first offline report.
                    retries = 0;
                }
                return;
            default:
                return;
        }
    }
}
