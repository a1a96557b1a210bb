/*
 * Stores the time chosen in the picker on the alarm configuration activity, as the start time when
 * editingStart is set and as the end time otherwise. It then applies the schedule and marks it
 * valid.
 */
package com.zenvonia.CamCleaner;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class AlarmTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    AlarmTimeSetListener(CamCfgAlarmActivity camCfgAlarmActivity) {
        this.activity = camCfgAlarmActivity;
    }

    final CamCfgAlarmActivity activity;

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (this.activity.editingStart) {
            this.activity.startHour = hour;
            this.activity.startMinute = minute;
        } else {
            this.activity.endHour = hour;
            this.activity.endMinute = minute;
        }
        this.activity.applySchedule();
        this.activity.scheduleValid = true;
    }
}
