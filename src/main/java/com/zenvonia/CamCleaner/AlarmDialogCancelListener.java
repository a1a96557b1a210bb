/*
 * When the dialog it is attached to is cancelled, sets the owning alarm view's dialogState to 5
 * and does nothing else.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class AlarmDialogCancelListener implements DialogInterface.OnCancelListener {
    AlarmDialogCancelListener(CamAlarmView camAlarmView) {
        this.view = camAlarmView;
    }

    final CamAlarmView view;

    @Override
    public void onCancel(DialogInterface dialog) {
        this.view.dialogState = 5;
    }
}
