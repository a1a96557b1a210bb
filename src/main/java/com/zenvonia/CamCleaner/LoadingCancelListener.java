/*
 * When the live screen's dialog is cancelled, for example with the back key, the whole live screen
 * is left through exitActivity.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
    LoadingCancelListener(CamLiveActivity camLiveActivity) {
        this.activity = camLiveActivity;
    }

    final CamLiveActivity activity;

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.exitActivity();
    }
}
