/*
 * Starts edit mode on a long press only when the adapter is not already editing and the current
 * CamAlarmView instance is the adapter's active view. Every long press is reported as consumed,
 * whichever branch runs.
 */
package com.zenvonia.CamCleaner;

import android.view.View;

class AlarmItemLongClickListener implements View.OnLongClickListener {
    AlarmItemLongClickListener(AlarmAdapter alarmAdapter) {
        this.owner = alarmAdapter;
    }

    final AlarmAdapter owner;

    @Override
    public boolean onLongClick(View v) {
        if (!this.owner.editMode) {
            CamAlarmView view = CamAlarmView.getInstance();
            if (view == this.owner.activeView) {
                view.startEditMode();
                return true;
            }
        }
        return true;
    }
}
