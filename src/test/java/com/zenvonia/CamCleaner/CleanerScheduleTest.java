/*
 * Checks the cleaning schedule round trip: a time set on the camera is read by the live screen's
 * poll, shown by CleanerScheduleActivity, changed and saved there, then read back by the same live
 * screen. It relies on CamLiveTest's helpers for the online camera, opening screens and polling,
 * and its tearDown closes every screen in the shared opened list.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.zenvonia.p2pComm.P2PCamDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CleanerScheduleTest {
    @After
    public void tearDown() {
        // The state tearDown cleans is static, so a new instance is enough.
        new CamLiveTest().tearDown();
    }

    @Test
    public void pollReadsHourAndMinuteAndScreenSetsNewTimeReadBackByLive() throws Exception {
        P2PCamDevice cam = CamLiveTest.onlineCam();
        // Set before the screen opens, so the first poll reads 9:30.
        cam.setReservedHour(9);
        cam.setReservedMinute(30);
        ActivityController<CamLiveActivity> first = CamLiveTest.openLive(cam);
        CamLiveActivity live = first.get();
        CamLiveTest.poll(live);
        assertEquals(9, live.scheduleHour);
        assertEquals(30, live.scheduleMinute);

        live.findViewById(R.id.ibCleanerSettings).performClick();
        // Child 2 of the settings popup opens the schedule screen.
        ViewGroup tools = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tools.getChildAt(2).performClick();
        Intent it = shadowOf(live).getNextStartedActivity();
        CleanerScheduleActivity sch = CamLiveTest.open(CleanerScheduleActivity.class, it).get();
        TimePicker time = sch.findViewById(R.id.tpSchTime);
        assertEquals(9, (int) time.getCurrentHour());
        assertEquals(30, (int) time.getCurrentMinute());
        time.setCurrentHour(7);
        time.setCurrentMinute(45);
        ((CheckBox) ((ViewGroup) sch.findViewById(R.id.laySchDays)).getChildAt(2)).setChecked(true);
        sch.findViewById(R.id.btnSchSave).performClick();
        assertTrue(sch.isFinishing());
        // Up to 100 steps until cycleCount reaches 2.
        for (int i = 0; i < 100 && live.cycleCount < 2; i++) {
            live.advanceCleanStep(); // the screen has been open for a while
            CamLiveTest.idle();
        }
        first.pause().stop().restart().resume(); // back on the same live screen
        tools.getChildAt(2).performClick(); // at once: the schedule is still being read
        // While the schedule is being read again, the settings item starts nothing.
        assertNull(shadowOf(live).getNextStartedActivity());

        CamLiveTest.poll(live);
        assertEquals(7, live.scheduleHour);
        assertEquals(45, live.scheduleMinute);
        assertEquals(4, live.scheduleWeekday);
        tools.getChildAt(2).performClick();
        // The schedule screen gets the minute through the "m_nScheduleMin" extra, now 45.
        assertEquals(45, shadowOf(live).getNextStartedActivity().getIntExtra("m_nScheduleMin", 0));
    }
}
