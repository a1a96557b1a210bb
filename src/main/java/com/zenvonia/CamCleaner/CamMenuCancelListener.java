/*
 * Listener for the camera menu's cancel choice. Unlike the other menu listeners it keeps no
 * activity.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class CamMenuCancelListener implements DialogInterface.OnClickListener {
    CamMenuCancelListener(CamListActivity camListActivity) {
    }

    /**
     * Does nothing; the menu closes on its own.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
