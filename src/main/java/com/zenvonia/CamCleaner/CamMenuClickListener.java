/*
 * Carries out a camera menu choice on the camera the list stored in selectedCam before it showed
 * the menu. Some choices act on the device directly and others open screens through the activity.
 * The list is redrawn after the choices that change what it shows.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;

/**
 * Indexes follow the item order of CamListActivity.showCamMenu: edit, delete, reconnect,
 * advanced, light control, relay on/off.
 */
class CamMenuClickListener implements DialogInterface.OnClickListener {
    CamMenuClickListener(CamListActivity camListActivity) {
        this.activity = camListActivity;
    }

    final CamListActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        P2PCamDevice cam = activity.selectedCam;
        // An index outside 0 to 5 matches no case and does nothing.
        switch (which) {
            case 0:
                // The camera's BeanCam goes along as the "cam" extra, and request code 0 lets the
                // activity pick up the edit result.
                Intent it = new Intent(activity, CamDetailActivity.class);
                it.putExtra("cam", cam.getCam());
                activity.startActivityForResult(it, 0);
                break;
            case 1:
                // The manager closes the connection and deletes the saved row; the redraw after it
                // drops the row from the list.
                AppContextHolder.getInstance().removeCam(cam);
                activity.refreshAdapter();
                break;
            case 2:
                cam.reconnect();
                break;
            case 3:
                activity.openCamConfig();
                break;
            case 4:
                activity.openLightSettings();
                break;
            case 5:
                // This flips the current state, so choosing it twice restores it.
                cam.setSwitch(!cam.isSwitchOn());
                activity.refreshAdapter();
                break;
        }
    }
}
