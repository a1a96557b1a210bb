/*
 * Closes the records menu dialog when its cancel button is pressed, and keeps no view reference.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class RecordMenuCancelListener implements DialogInterface.OnClickListener {
    RecordMenuCancelListener(CamRecordView camRecordView) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
