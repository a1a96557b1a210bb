/*
 * Looks up record files of one camera by asking the camera manager on every call. It keeps only
 * the camera id, not a device reference.
 */
package com.zenvonia.CamCleaner;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;

/**
 * The record files on one camera's SD card.
 */
class FileRecAdapter {
    FileRecAdapter(int camId) {
        this.camId = camId;
    }

    private final int camId;

    Object getItem(int pos) {
        P2PCamDevice cam = AppContextHolder.getInstance().getCam(camId);
        // This returns null once the camera is no longer in AppContextHolder.
        return cam == null ? null : cam.getRecFile(pos);
    }

    int getCamId() {
        return camId;
    }
}
