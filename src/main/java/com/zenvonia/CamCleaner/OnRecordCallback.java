/*
 * Callback methods for a camera change and for the start, end or failure of a load.
 */
package com.zenvonia.CamCleaner;

interface OnRecordCallback {
    void onCamIdChanged(int newCamId, String camTitle);

    void onLoadStarted();

    void onLoadFinished();

    void onLoadFailed();
}
