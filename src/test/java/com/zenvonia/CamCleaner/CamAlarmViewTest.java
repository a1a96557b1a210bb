/*
 * Robolectric tests of the alarm list screen CamAlarmView. start() registers a camera through
 * AppContextHolder, opens the screen, feeds alarms in through P2PCommSev.onAlarm and drains the
 * main looper so the rows appear. The tests then click rows or the edit popup and check both the
 * adapter and the camera's alarm-triggered flag. The @After hook turns motion detection back off
 * so that an alarm raised by the device cannot reach the next test.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CamAlarmViewTest {
    private P2PCamDevice cam;
    private ListView list;

    @After
    public void stopAlarms() throws InterruptedException {
        // This is cleared whether or not the test set it, so every later test starts without it.
        System.clearProperty("nvc.stub.alarmMs");
        if (cam != null && cam.alarmConfig.MoveDetLevel > 0) {
            // No alarm may post to the main looper while the next test sets it up.
            cam.alarmConfig.MoveDetLevel = 0;
            cam.setAlarmConfig();
            // The sleep after sending gives the device side time to take the new setting before
            // the next test starts.
            Thread.sleep(100);
        }
    }

    /**
     * Polls up to 250 times, and each round advances looper time by 20 ms and sleeps 20 ms of real
     * time, so it waits about 5 s at most. It returns without failing when the condition never
     * holds, which leaves the assertions that follow to report it. The final idle runs whatever
     * was posted after the last check.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm tab open, and a camera that has raised the given number of alarms. */
    private ListAdapter start(int alarms) {
        BeanCam bean = new BeanCam();
        bean.setUID("ALMTEST-000001-ABCDEF");
        bean.setName("Yard");
        AppContextHolder.getInstance().addCam(bean);
        cam = AppContextHolder.getInstance().getCam(bean.getID());
        list = Robolectric.buildActivity(CamAlarmView.class).setup().get().findViewById(R.id.lstAlarmList);
        // Each call reports one alarm for the camera's device handle with a different third
        // argument, 1 up to alarms, so start(2) yields two rows.
        for (int i = 1; i <= alarms; i++)
            P2PCommSev.onAlarm(cam.getDevHandle(), 1, i, 0);
        // This runs the messages the alarms posted, so the adapter holds the rows before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter();
    }

    private void clickRow(int pos) {
        list.getAdapter().getView(pos, null, list).performClick();
    }

    private static void clickPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void alarmRaisedByDeviceAppears() throws Exception {
        // Set before start and cleared in stopAlarms; this is the only test here that sets it.
        System.setProperty("nvc.stub.alarmMs", "50");
        ListAdapter rows = start(0);
        // The alarm setting is sent only once the camera is online.
        waitUntil(cam::isOnline);
        cam.alarmConfig.MoveDetLevel = 1;
        cam.setAlarmConfig();
        // Here the alarm comes from the device after motion detection is switched on, not from
        // onAlarm, so the test has to poll for the row.
        waitUntil(() -> rows.getCount() > 0);
        assertEquals(cam.getCamId(), ((BeanAlamRec) rows.getItem(0)).getCamID());
        assertTrue(cam.isAlarmTriggered());
    }

    @Test
    public void messageQueuedForCollectedViewIsDropped() {
        AlarmHandler handler = new AlarmHandler(Robolectric.buildActivity(CamAlarmView.class).setup().get());
        handler.viewRef.clear(); // as the garbage collector does
        // There is no assertion: the test passes as long as handling a message whose view is gone
        // does not throw.
        handler.dispatchMessage(handler.obtainMessage(1));
    }

    @Test
    public void clickClearsCameraAlarm() {
        start(1);
        assertTrue(cam.isAlarmTriggered());
        // Outside edit mode, a row click clears the camera's triggered flag.
        clickRow(0);
        assertFalse(cam.isAlarmTriggered());
    }

    @Test
    public void editModeSelectAllDeleteEmptiesList() throws Exception {
        ListAdapter rows = start(2);
        assertEquals(2, rows.getCount());
        // A long click on a row opens edit mode and the popup whose buttons clickPopup presses.
        rows.getView(0, null, list).performLongClick();
        clickPopup(R.id.btnSelectAll);
        clickPopup(R.id.btnDel);
        // The test polls because the rows disappear only later; the database check confirms that
        // the records are gone, not only the rows.
        waitUntil(() -> rows.getCount() == 0);
        assertEquals(0, rows.getCount());
        assertTrue(CamDbHelper.getInstance().getAlarmRecs().isEmpty());
    }

    @Test
    public void editModeClickTogglesSelectionOnlyUntilEditEnds() throws Exception {
        ListAdapter rows = start(2);
        rows.getView(0, null, list).performLongClick();
        // In edit mode a click toggles selection. Row 0 is selected and then deselected, and row 1
        // stays selected, so delete leaves one row. None of these clicks clears the alarm flag.
        clickRow(0);
        clickRow(0);
        clickRow(1);
        assertTrue(cam.isAlarmTriggered());
        clickPopup(R.id.btnDel);
        waitUntil(() -> rows.getCount() == 1);
        assertEquals(1, rows.getCount());
        // Edit mode has ended after the delete, so the same click now clears the flag.
        clickRow(0);
        assertFalse(cam.isAlarmTriggered());
    }
}
