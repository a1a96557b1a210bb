/*
 * Robolectric tests of the email settings screen CamCfgEMailActivity, opened as row 2 of the
 * camera's settings list. The test button shows a progress dialog, and the reply posted to the
 * main looper closes it and shows a success or failure toast. OK validates the port and saves the
 * fields to the device, where they are read back with readP2PDevEMailConfigData.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PDataEMailCfg;
import com.zenvonia.p2pComm.nvcP2PComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamCfgEMailTest {
    @Test
    public void loadsTestsAndSavesEmailConfig() throws Exception {
        P2PCamDevice cam = CamCfgAlarmTest.addCam("CFGMAIL-000001");
        P2PDataEMailCfg cfg = new P2PDataEMailCfg();
        cfg.SMTPServer = "smtp.example.com";
        cfg.SMTPPort = 25;
        cfg.Receiver = "a@example.com";
        // The configuration is written to the device before the screen opens, so the fields show
        // it.
        nvcP2PComm.setP2PDevEMailConfig(cam.getDevHandle(), cfg);
        CamCfgEMailActivity a = CamCfgAlarmTest.open(cam, 2, CamCfgEMailActivity.class);
        assertEquals("smtp.example.com", ((EditText) a.findViewById(R.id.edSmtpServer)).getText().toString());
        assertEquals("25", ((EditText) a.findViewById(R.id.edSmtpPort)).getText().toString());
        a.emailEdit.setText("b@example.com");
        a.findViewById(R.id.btnTest).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is still showing here because the reply has not run yet; idling the
        // looper delivers it.
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(a.getString(R.string.str_email_test_ok), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnOK).performClick();
        assertTrue(a.isFinishing());
        // The edited receiver reaches the device only through OK.
        assertEquals("b@example.com", nvcP2PComm.readP2PDevEMailConfigData(cam.getDevHandle(), new P2PDataEMailCfg()).Receiver);
    }

    @Test
    public void badAddressAndPortAreFlaggedAndFailedTestShowsError() throws Exception {
        P2PCamDevice cam = CamCfgAlarmTest.addCam("CFGMAIL-000002");
        CamCfgEMailActivity a = CamCfgAlarmTest.open(cam, 2, CamCfgEMailActivity.class);
        a.emailEdit.setText("nobody");
        // Calling the focus listener directly acts as the user leaving the field, and the address
        // "nobody" is refused with a toast.
        a.emailEdit.getOnFocusChangeListener().onFocusChange(a.emailEdit, false);
        assertEquals(a.getString(R.string.str_email_invalid), ShadowToast.getTextOfLatestToast());
        EditText port = (EditText) a.findViewById(R.id.edSmtpPort);
        port.setText("70000");
        // 70000 is outside the accepted port range, so OK shows the error toast and the screen
        // stays open.
        a.findViewById(R.id.btnOK).performClick();
        assertEquals(a.getString(R.string.str_port_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        port.setText("25");
        a.findViewById(R.id.btnTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No SMTP server was set for this camera, so the test mail fails, and the toast gives the
        // failure text followed by a reason beginning "No SMTP".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.str_email_test_failed) + " No SMTP"));
    }
}
