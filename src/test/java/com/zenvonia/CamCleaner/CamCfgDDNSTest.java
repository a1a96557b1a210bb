/*
 * Robolectric tests of the DDNS settings screen CamCfgDDNSActivity, opened as row 1 of the
 * camera's settings list. A configuration is written to the device handle, and the test checks
 * that the screen shows it. Edits are saved with OK and read back with stored. Invalid ports keep
 * the screen open and leave the device value unchanged.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PDataDDNSCfg;
import com.zenvonia.p2pComm.nvcP2PComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamCfgDDNSTest {
    static P2PDataDDNSCfg stored(P2PCamDevice cam) {
        return nvcP2PComm.readP2PDevDDNSConfigData(cam.getDevHandle(), new P2PDataDDNSCfg());
    }

    @Test
    public void loadsAndSavesDdnsConfig() throws Exception {
        P2PCamDevice cam = CamCfgAlarmTest.addCam("CFGDDNS-000001");
        P2PDataDDNSCfg cfg = new P2PDataDDNSCfg();
        // Status 3 shows as the enable box checked; unchecking the box saves status 1.
        cfg.DDNSStatus = 3;
        cfg.Port = 8080;
        // This provider name selects index 4 of the provider spinner.
        cfg.OthDDNSType = "NO-IP.com";
        cfg.OthDDNSUser = "bob";
        nvcP2PComm.setP2PDevDDNSConfig(cam.getDevHandle(), cfg);
        CamCfgDDNSActivity a = CamCfgAlarmTest.open(cam, 1, CamCfgDDNSActivity.class);
        assertTrue(((CheckBox) a.findViewById(R.id.chkEnableDDNS)).isChecked());
        assertEquals("8080", ((EditText) a.findViewById(R.id.edDDNSPort)).getText().toString());
        assertEquals(4, ((Spinner) a.findViewById(R.id.selDDNSPrd)).getSelectedItemPosition());
        ((EditText) a.findViewById(R.id.edDDNSAccount)).setText(" alice ");
        ((CheckBox) a.findViewById(R.id.chkEnableDDNS)).setChecked(false);
        // The account is saved trimmed, so " alice " becomes "alice".
        a.findViewById(R.id.btnOK).performClick();
        assertTrue(a.isFinishing());
        assertEquals("alice", stored(cam).OthDDNSUser);
        assertEquals(1, stored(cam).DDNSStatus);
    }

    @Test
    public void portOutside1To32767IsRefusedAndChangedPortReboots() throws Exception {
        P2PCamDevice cam = CamCfgAlarmTest.addCam("CFGDDNS-000002");
        CamCfgDDNSActivity a = CamCfgAlarmTest.open(cam, 1, CamCfgDDNSActivity.class);
        EditText port = a.findViewById(R.id.edDDNSPort);
        // 0 and 32768 lie just outside 1..32767, and "x" is not a number; each one gives the port
        // error toast.
        for (String v : new String[]{"0", "32768", "x"}) {
            port.setText(v);
            a.findViewById(R.id.btnOK).performClick();
            assertEquals(a.getString(R.string.str_port_error), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        // 80 is the device's value before any save, and it is kept because nothing was sent.
        assertEquals(80, stored(cam).Port);
        port.setText("32767");
        a.findViewById(R.id.btnOK).performClick();
        assertTrue(a.isFinishing());
        assertEquals(32767, stored(cam).Port);
        // Saving a port different from the stored one ends with the reboot-device toast.
        assertEquals(a.getString(R.string.strfun_rebootdev), ShadowToast.getTextOfLatestToast());
    }
}
