/*
 * Robolectric tests of the sensor list screen CamCfg433MActivity, opened as row 4 of a camera's
 * settings list through the CamCfgAlarmTest helpers. Adding a sensor asks for a name and then runs
 * a learning phase. While it runs, the add button is disabled and the row carries a "<learning>"
 * suffix, and the tests wait until both the screen flag and the camera's learn state have ended.
 * Rows are read back from the adapter's views, and rename and delete go through the row's item
 * menu.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PData433MSensor;
import com.zenvonia.p2pComm.nvcP2PComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CamCfg433MTest {
    static String row(ListView list, int i) {
        // A fresh row view is built each time, so the text reflects the adapter's current data
        // rather than what the list has already laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lbItemName)).getText().toString();
    }

    static void dialogOk(CamCfg433MActivity a, String name) {
        a.nameEdit.setText(name);
        // Idling runs the work the positive button posted, so the list is current when the caller
        // checks it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void learnsRenamesAndDeletesSensor() throws Exception {
        P2PCamDevice cam = CamCfgAlarmTest.addCam("CFG433M-000001");
        CamCfg433MActivity a = CamCfgAlarmTest.open(cam, 4, CamCfg433MActivity.class);
        ListView list = a.findViewById(R.id.lstSensor);
        a.findViewById(R.id.btnAddSensor).performClick();
        dialogOk(a, "Door");
        assertTrue(a.learning);
        assertFalse(a.findViewById(R.id.btnAddSensor).isEnabled());
        assertEquals("Door <learning>", row(list, 0));
        // the simulated remote is pressed after half a second; the screen polls once a second
        CamCfgAlarmTest.waitFor(() -> !a.learning && !cam.alarm433Info.isLearnRuning());
        assertFalse(a.learning);
        assertTrue(a.findViewById(R.id.btnAddSensor).isEnabled());
        assertEquals("Door", row(list, 0));

        list.performItemClick(null, 0, 0);
        // Menu item 0 renames the sensor; dialogOk then fills the same name dialog that is used
        // when adding.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        dialogOk(a, "Back door");
        // The sensor is read straight from the device handle to show that the rename reached the
        // device and not only the list.
        P2PData433MSensor stored = nvcP2PComm.readP2PDev433MSensor(cam.getDevHandle(), 0, new P2PData433MSensor());
        assertEquals("Back door", stored.Name);
        list.performItemClick(null, 0, 0);
        // Menu item 1 deletes the sensor, which leaves the list empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
    }

    @Test
    public void learningAKnownCodeShowsExists() throws Exception {
        P2PCamDevice cam = CamCfgAlarmTest.addCam("CFG433M-000002");
        CamCfg433MActivity a = CamCfgAlarmTest.open(cam, 4, CamCfg433MActivity.class);
        // four remotes are in range, so the fifth learning presses the first one again
        for (int i = 1; i <= 5; i++) {
            a.findViewById(R.id.btnAddSensor).performClick();
            dialogOk(a, "S" + i);
            // Each learning must end before the next click, because the add button stays disabled
            // while learning runs.
            CamCfgAlarmTest.waitFor(() -> !a.learning && !cam.alarm433Info.isLearnRuning());
        }
        assertEquals("S5 <exists>", row(a.findViewById(R.id.lstSensor), 4));
    }
}
