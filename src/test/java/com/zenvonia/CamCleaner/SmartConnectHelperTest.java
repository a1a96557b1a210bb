/*
 * Checks which encryption code SmartConnectHelper picks from Wi-Fi scan results, and its
 * start/stop retry cycle. It reads what the helper handed to nvcP2PComm through that class's
 * private static fields. mode builds ScanResults from SSID/capabilities pairs and presets the code
 * to 5, so a scan that matches nothing shows up as 5.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import com.zenvonia.p2pComm.nvcP2PComm;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartConnectHelperTest {
    /**
     * Reads a static field by reflection; get(null) is allowed because the field is static.
     */
    static Object stub(String name) throws Exception {
        Field f = nvcP2PComm.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static int mode(String... ssidCaps) {
        // Arguments are taken in SSID/capabilities pairs; an odd last argument is dropped by the
        // integer division.
        ScanResult[] rs = new ScanResult[ssidCaps.length / 2];
        for (int i = 0; i < rs.length; i++) {
            rs[i] = new ScanResult();
            rs[i].SSID = ssidCaps[2 * i];
            rs[i].capabilities = ssidCaps[2 * i + 1];
        }
        SmartConnectHelper h = new SmartConnectHelper();
        h.encryptionType = 5;
        h.updateSecurityMode("Home", Arrays.asList(rs));
        return h.encryptionType;
    }

    @Test
    public void securityModeFollowsRuleOrderOfFirstMatch() {
        String[] caps = {"[WEP][WPA2-PSK]", "[WPA-PSK][WPA2-PSK]", "[WPA-PSK][WPA2-EAP]",
                "[WPA-EAP][WPA2-EAP]", "[WPA2-EAP]", "[WPA-EAP]", "[ESS]"};
        // Each code pairs with the capability string at the same index. The first matching rule
        // wins: "[WEP][WPA2-PSK]" gives 0, though "[WPA2-PSK]" alone gives 7 further down.
        int[] codes = {0, 9, 4, 8, 6, 3, 0};
        for (int i = 0; i < caps.length; i++)
            assertEquals(caps[i], codes[i], mode("Home", caps[i]));
        assertEquals(5, mode("Other", "[WEP]")); // no match: code kept
        // Both results are for Home, and the first one, "[WEP]", decides the code (0).
        assertEquals(0, mode("Home", "[WEP]", "Home", "[WPA2-PSK]"));
        assertEquals(7, mode("Home", "[ESS]", "Home", "[WPA2-PSK]")); // none listed: a later match decides
    }

    @Test
    public void startSendsNetworkAndRetryCyclesEvery22TicksUntilStopped() throws Exception {
        SmartConnectHelper h = new SmartConnectHelper();
        // An empty scan list leaves the helper's initial code, which the next assertion expects to
        // be 8.
        h.updateSecurityMode("Home", Arrays.asList(new ScanResult[0]));
        h.startSmartConnect("secret", "x");
        assertEquals("Home secret 8", stub("smartSsid") + " " + stub("smartPwd") + " " + stub("smartEnc"));
        for (int t = 1; t <= 88; t++) {
            h.checkRetry();
            // With 22 ticks per half cycle, t % 44 < 22 holds for ticks 1-21, 44-65 and 88
            // (running) and fails for 22-43 and 66-87.
            assertEquals(t % 44 < 22, stub("smartRunning")); // stopped on tick 22, restarted on 44
        }
        assertEquals("secret", stub("smartPwd"));
        h.stopSmartConnect();
        // Fifty more ticks, more than two full cycles, must not start it again once stopped.
        for (int t = 0; t < 50; t++)
            h.checkRetry();
        assertEquals(false, stub("smartRunning"));
    }
}
