/*
 * Tests adding and editing cameras through the add screens. CamAddSelectAvtivity either opens
 * CamDetailActivity for manual entry or CamSehActivity for a LAN search; the search hands its pick
 * back, and the detail screen opens with the UID already filled in. Results between screens are
 * passed on by hand with receiveResult, since the tests hold separate activity instances. The
 * nvc.stub.devices property names what the search finds and is cleared after each test.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CamSehTest {
    @After
    public void tearDown() {
        System.clearProperty("nvc.stub.devices");
    }

    @Test
    public void addByDetailForm() throws Exception {
        CamListActivity list = CamListTest.start();
        list.findViewById(R.id.btnAdd).performClick();
        CamAddSelectAvtivity add = Robolectric.buildActivity(CamAddSelectAvtivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.btnAddManual).performClick();
        Intent it = shadowOf(add).getNextStartedActivity();
        CamDetailActivity detail = Robolectric.buildActivity(CamDetailActivity.class, it).setup().get();
        ((EditText) detail.findViewById(R.id.edCamName)).setText("Porch");
        ((EditText) detail.findViewById(R.id.edCamUID)).setText("SEHTEST-000001-ABCDEF");
        detail.findViewById(R.id.btnCamSave).performClick();

        // The detail screen ends with RESULT_OK and the saved bean in the "cam" extra, which is
        // read back below.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        BeanCam bean = (BeanCam) shadowOf(detail).getResultIntent().getSerializableExtra("cam");
        assertEquals("Porch", CamDbHelper.getInstance().getAllCams().get(0).getName());
        // The detail result is handed to the add screen by hand, which then finishes and leaves
        // one row in the list.
        shadowOf(add).receiveResult(it, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(add.isFinishing());
        assertEquals(1, ((ListView) list.findViewById(R.id.lstFun)).getCount());
        P2PCamDevice cam = AppContextHolder.getInstance().getCam(bean.getID());
        CamListTest.waitFor(cam::isOnline);
        assertTrue(cam.isOnline());
    }

    @Test
    public void editUpdatesCamera() throws Exception {
        // Editing a camera that already exists updates it and leaves one stored row, not two.
        P2PCamDevice cam = CamListTest.addCam("SEHTEST-000002-ABCDEF", BeanCam.DEFAULT_PWD);
        Intent it = new Intent().putExtra("cam", cam.getCam());
        CamDetailActivity detail = Robolectric.buildActivity(CamDetailActivity.class, it).setup().get();
        ((EditText) detail.findViewById(R.id.edCamName)).setText("Garage");
        detail.findViewById(R.id.btnCamSave).performClick();
        assertEquals("Garage", cam.getCamName());
        assertEquals(1, CamDbHelper.getInstance().getAllCams().size());
        assertEquals("Garage", CamDbHelper.getInstance().getAllCams().get(0).getName());
    }

    static int find(CamSehActivity seh, String uid) {
        // Linear search by barcode; returns -1 when the UID is not listed.
        for (int i = 0; i < seh.deviceAdapter.getCount(); i++) {
            if (((SehDevice) seh.deviceAdapter.getItem(i)).getBarCode().equals(uid))
                return i;
        }
        return -1;
    }

    @Test
    public void searchListsOnceAndPicks() throws Exception {
        String a = "SEHTEST-000003-ABCDEF", b = "SEHTEST-000009-ABCDEF";
        // b is what the search reports, while a is added as a known camera beforehand.
        System.setProperty("nvc.stub.devices", b);
        CamListTest.addCam(a, BeanCam.DEFAULT_PWD);
        CamAddSelectAvtivity add = Robolectric.buildActivity(CamAddSelectAvtivity.class).setup().get();
        add.findViewById(R.id.btnAddLanSeh).performClick();
        Intent it = shadowOf(add).getNextStartedActivity();
        ActivityController<CamSehActivity> c = Robolectric.buildActivity(CamSehActivity.class, it).setup();
        CamSehActivity seh = c.get();
        long resumed = System.currentTimeMillis();
        c.pause().resume(); // polling is scheduled again after a pause
        // A run time at or after the resume shows the task was scheduled again by the resume.
        assertTrue(seh.pollTask.scheduledExecutionTime() >= resumed);
        CamListTest.waitFor(() -> find(seh, a) >= 0 && find(seh, b) >= 0);
        int added = find(seh, a), found = find(seh, b);
        int count = seh.deviceAdapter.getCount();
        // Posting a barcode that is already listed leaves the row count unchanged.
        seh.postDevice(new SehDevice(b, 0x0100A8C0));
        CamListTest.idle();
        assertEquals(count, seh.deviceAdapter.getCount());

        ListView lv = (ListView) seh.findViewById(R.id.lstFun);
        // Picking a camera already added keeps the search open, while a new one finishes it with a
        // result.
        lv.performItemClick(null, added, 0);
        assertFalse(seh.isFinishing());
        lv.performItemClick(null, found, 0);
        assertTrue(seh.isFinishing());
        // The search result is passed to the add screen, which opens the detail form with b as its
        // UID.
        shadowOf(add).receiveResult(it, Activity.RESULT_OK, shadowOf(seh).getResultIntent());
        CamDetailActivity detail = Robolectric.buildActivity(CamDetailActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        assertEquals(b, ((EditText) detail.findViewById(R.id.edCamUID)).getText().toString());
        // Paused last so the search screen leaves its resumed state before the test ends.
        c.pause();
    }
}
