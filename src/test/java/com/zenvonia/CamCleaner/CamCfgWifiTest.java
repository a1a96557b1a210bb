/*
 * Robolectric test of the Wi-Fi setup screen, opened as row 3 of the camera's settings list. The
 * device lists three access points with WLAN-1 marked as connected, and picking another one asks
 * for a password. After the positive button is pressed and the main looper idles, the progress
 * dialog is gone and the "<connected>" marker has moved to the picked entry.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonia.p2pComm.P2PCamDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CamCfgWifiTest {
    @Test
    public void listsApsAndConnectsPickedOne() throws Exception {
        P2PCamDevice cam = CamCfgAlarmTest.addCam("CFGWIFI-000001");
        CamCfgDevWifiSetupActivity a = CamCfgAlarmTest.open(cam, 3, CamCfgDevWifiSetupActivity.class);
        ListView aps = a.findViewById(R.id.lstWifiAp);
        assertEquals(3, aps.getCount());
        assertEquals("WLAN-1 <connected>", aps.getItemAtPosition(0));
        assertEquals("WLAN-2", aps.getItemAtPosition(1));
        aps.performItemClick(null, 1, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("secret12");
        // The password dialog's view is the EditText itself, which is filled before the positive
        // button starts the connection.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals("WLAN-1", aps.getItemAtPosition(0));
        assertEquals("WLAN-2 <connected>", aps.getItemAtPosition(1));
    }
}
