package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class RecordMenuCancelListener implements DialogInterface.OnClickListener {
    RecordMenuCancelListener(CamRecordView camRecordView) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
