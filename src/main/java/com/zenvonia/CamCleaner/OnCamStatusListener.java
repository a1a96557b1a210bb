/*
 * The owner of the list implements this. CamListAdapter calls one method per button press and
 * ignores the returned boolean.
 */
package com.zenvonia.CamCleaner;

import com.zenvonia.p2pComm.P2PCamDevice;

/**
 * Row buttons of the camera list: menu, switch and LED.
 */
public interface OnCamStatusListener {
    boolean onCamSelected(P2PCamDevice cam);

    boolean onCamChanged(P2PCamDevice cam);

    boolean onLedToggled(P2PCamDevice cam);
}
