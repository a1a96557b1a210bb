/*
 * Passes the position of a tapped row in the sensor list to CamCfg433MActivity.onSensorClicked;
 * the parent, row view and id are not used.
 */
package com.zenvonia.CamCleaner;

import android.view.View;
import android.widget.AdapterView;

class SensorItemClickListener implements AdapterView.OnItemClickListener {
    SensorItemClickListener(CamCfg433MActivity camCfg433MActivity) {
        this.activity = camCfg433MActivity;
    }

    final CamCfg433MActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.onSensorClicked(position);
    }
}
