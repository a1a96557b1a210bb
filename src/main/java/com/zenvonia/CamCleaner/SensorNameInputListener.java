/*
 * On OK, passes the trimmed text of the activity's nameEdit to addSensor; nameEdit must already
 * exist when the button is pressed.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class SensorNameInputListener implements DialogInterface.OnClickListener {
    SensorNameInputListener(CamCfg433MActivity camCfg433MActivity) {
        this.activity = camCfg433MActivity;
    }

    final CamCfg433MActivity activity;

    @Override
    public void onClick(DialogInterface dlg, int which) {
        this.activity.addSensor(this.activity.nameEdit.getText().toString().trim());
    }
}
