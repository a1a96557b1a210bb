/*
 * Turns messages 1 and 2 into a refresh of the records view on the handler's thread; any other
 * message is ignored.
 */
package com.zenvonia.CamCleaner;

import android.os.Handler;
import android.os.Message;

class RecordHandler extends Handler {
    RecordHandler(CamRecordView camRecordView) {
        this.view = camRecordView;
    }

    final CamRecordView view;

    @Override
    public void handleMessage(Message msg) {
        // 1 device data changed, 2 scheduled refresh
        if (msg.what == 1 || msg.what == 2) {
            this.view.refreshView();
        }
    }
}
