/*
 * Handles a tap on a camera row. It stores the tapped camera as the activity's selected camera,
 * then asks for a password change if the camera still has the default password, or else opens it.
 */
package com.zenvonia.CamCleaner;

import android.view.View;
import android.widget.AdapterView;

import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;

class CamItemClickListener implements AdapterView.OnItemClickListener {
    CamItemClickListener(CamListActivity camListActivity) {
        this.activity = camListActivity;
    }

    final CamListActivity activity;

    /**
     * A camera still on the default password is offered a password change first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is set before either branch because promptPasswordChange, openCam and the password
        // dialog listeners all read selectedCam.
        activity.selectedCam = (P2PCamDevice) activity.adapter.getItem(position);
        if (BeanCam.DEFAULT_PWD.equals(activity.selectedCam.getCam().getPwd()))
            activity.promptPasswordChange();
        else
            activity.openCam();
    }
}
