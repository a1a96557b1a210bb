/*
 * Lets the user edit the cleaner's reserved time. The weekday checkboxes are built in code from
 * the bit set passed in the intent, and the hour and minute go into a 24-hour time picker. Saving
 * packs the boxes back into a bit set and sends all three values to the camera's device before
 * closing, and nothing is returned to the caller.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * Shows the cleaner's reserved cleaning time as the live screen read it and sends a new one.
 * The weekday value is a bit set, bit 0 standing for the first day of str_weekdays.
 */
public class CleanerScheduleActivity extends Activity implements View.OnClickListener {
    private P2PCamDevice camController;
    private final CheckBox[] dayBoxes = new CheckBox[7];
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner_schedule);
        BeanCam beanCam = (BeanCam) getIntent().getSerializableExtra("cam");
        // The device is looked up in AppContextHolder by the bean's ID, because the intent carries
        // only the bean.
        camController = AppContextHolder.getInstance().getCam(beanCam.getID());
        setTitle(beanCam.getName());

        // Missing extras default to 0, which means no day is checked and the time shows 00:00.
        int days = getIntent().getIntExtra("m_nScheduleDay", 0);
        // The array needs at least seven names, one for each box.
        String[] dayNames = getResources().getStringArray(R.array.str_weekdays);
        LinearLayout dayLayout = (LinearLayout) findViewById(R.id.laySchDays);
        for (int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i] = new CheckBox(this);
            dayBoxes[i].setText(dayNames[i]);
            // For example, days = 5 (binary 101) checks boxes 0 and 2.
            dayBoxes[i].setChecked((days & (1 << i)) != 0);
            dayLayout.addView(dayBoxes[i]);
        }

        timePicker = (TimePicker) findViewById(R.id.tpSchTime);
        // 24-hour mode is set before the values, so hours 0 to 23 show unchanged.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(getIntent().getIntExtra("m_nScheduleHour", 0));
        timePicker.setCurrentMinute(getIntent().getIntExtra("m_nScheduleMin", 0));
        findViewById(R.id.btnSchSave).setOnClickListener(this);
    }

    /**
     * Op 6 sets the weekdays, op 8 the hour and op 7 the minute.
     */
    @Override
    public void onClick(View view) {
        int days = 0;
        for (int i = 0; i < dayBoxes.length; i++) {
            if (dayBoxes[i].isChecked()) {
                // For example, boxes 1 and 3 checked give 2 | 8 = 10.
                days |= 1 << i;
            }
        }
        // All three values are sent every time, even when they are unchanged.
        camController.setReservedWeekday(days);
        camController.setReservedHour(timePicker.getCurrentHour());
        camController.setReservedMinute(timePicker.getCurrentMinute());
        finish();
    }
}
