/*
 * Confirms a rename from the dialog built by SensorMenuClickListener. The trimmed nameEdit text
 * and the selected sensor's StoreIndex go to renameSensor, and only when that returns true is the
 * new name copied onto the selected sensor.
 */
package com.zenvonia.CamCleaner;

import android.content.DialogInterface;

class SensorRenameListener implements DialogInterface.OnClickListener {
    SensorRenameListener(SensorMenuClickListener sensorMenuClickListener) {
        this.menuListener = sensorMenuClickListener;
    }

    final SensorMenuClickListener menuListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.menuListener.activity.renameSensor(this.menuListener.activity.nameEdit.getText().toString().trim(), this.menuListener.activity.selectedSensor.StoreIndex)) {
            this.menuListener.activity.selectedSensor.Name = this.menuListener.activity.nameEdit.getText().toString().trim();
        }
    }
}
