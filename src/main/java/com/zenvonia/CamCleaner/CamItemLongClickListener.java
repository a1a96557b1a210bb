/*
 * Handles a long press on a camera row by selecting that camera and showing the camera menu, whose
 * click listener acts on that selection.
 */
package com.zenvonia.CamCleaner;

import android.view.View;
import android.widget.AdapterView;

import com.zenvonia.p2pComm.P2PCamDevice;

class CamItemLongClickListener implements AdapterView.OnItemLongClickListener {
    CamItemLongClickListener(CamListActivity camListActivity) {
        this.activity = camListActivity;
    }

    final CamListActivity activity;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedCam = (P2PCamDevice) activity.adapter.getItem(position);
        activity.showCamMenu();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
