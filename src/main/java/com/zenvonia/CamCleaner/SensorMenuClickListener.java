/*
 * Handles the two-item action menu for the sensor selected in CamCfg433MActivity. Item 0 opens a
 * rename dialog and stores its text field in the activity's nameEdit, where SensorRenameListener
 * reads it when OK is pressed. Item 1 removes the sensor from the device, redraws the list, then
 * asks the device for fresh info. Both items do nothing if no sensor is selected, and any other
 * index is ignored.
 */
package com.zenvonia.CamCleaner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

class SensorMenuClickListener implements DialogInterface.OnClickListener {
    SensorMenuClickListener(CamCfg433MActivity camCfg433MActivity) {
        this.activity = camCfg433MActivity;
    }

    final CamCfg433MActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                if (this.activity.selectedSensor != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle(this.activity.getResources().getString(R.string.str_sensor_name));
                    this.activity.nameEdit = new EditText(this.activity);
                    this.activity.nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    this.activity.nameEdit.setText(this.activity.selectedSensor.Name);
                    builder.setView(this.activity.nameEdit);
                    // With a null listener, Cancel only closes the dialog.
                    builder.setNegativeButton(this.activity.getResources().getString(R.string.str_Cancel), null);
                    builder.setPositiveButton(this.activity.getResources().getString(R.string.str_OK), new SensorRenameListener(this));
                    builder.show();
                    break;
                }
                break;
            case 1:
                if (this.activity.selectedSensor != null) {
                    this.activity.device.remove433Sensor(this.activity.selectedSensor);
                    this.activity.sensorAdapter.refresh();
                    this.activity.device.req433MInfor();
                    break;
                }
                break;
        }
    }
}
