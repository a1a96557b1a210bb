/*
 * Robolectric tests of the camera list CamListActivity. They cover rows and status text, opening
 * live view, deleting from the item menu, adding a camera from the connected Wi-Fi SSID and
 * switching the video decoder by tapping the title. Cameras are added straight through
 * AppContextHolder without waiting, and waitFor polls for the online state before any step that
 * needs it. The password a camera accepts is set with the nvc.stub.password property, which
 * tearDown clears so it cannot carry over to the next test.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.StatusText;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CamListTest {
    @After
    public void tearDown() {
        System.clearProperty("nvc.stub.password");
    }

    /**
     * Unlike CamCfgAlarmTest.addCam, this returns at once without waiting for the camera to come
     * online.
     */
    static P2PCamDevice addCam(String uid, String pwd) {
        BeanCam bean = new BeanCam();
        bean.setUID(uid);
        bean.setName("Hall");
        bean.setPwd(pwd);
        return AppContextHolder.getInstance().getCam(AppContextHolder.getInstance().addCam(bean));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The same loop of 250 rounds at 20 ms as in CamAlarmViewTest, about 5 s at most, and it
        // returns silently on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Thread.sleep(50); // a callback posts to its screen just after the state it reports
        idle();
    }

    static CamListActivity start() {
        return Robolectric.buildActivity(CamListActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(CamListActivity a) {
        return (ListView) a.findViewById(R.id.lstFun);
    }

    @Test
    public void listShowsCamerasWithStatus() throws Exception {
        CamListActivity a = start();
        // The default password comes online without the property being set, which the wait below
        // relies on.
        P2PCamDevice cam = addCam("LISTTEST-000001-ABCDEF", BeanCam.DEFAULT_PWD);
        waitFor(cam::isOnline);
        assertEquals(1, list(a).getCount());
        View row = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("Hall", ((TextView) row.findViewById(R.id.lbCamName)).getText().toString());
        // The row of an online camera shows the text for status 4.
        assertEquals(StatusText.getStatusText(4), ((TextView) row.findViewById(R.id.lbCamStatus)).getText().toString());
    }

    @Test
    public void tapOpensLive() throws Exception {
        // The property is set before addCam, and the camera is added with the same pw1234, so it
        // comes online.
        System.setProperty("nvc.stub.password", "pw1234");
        P2PCamDevice cam = addCam("LISTTEST-000002-ABCDEF", "pw1234");
        CamListActivity a = start();
        waitFor(cam::isOnline);
        list(a).performItemClick(null, 0, 0);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(CamLiveActivity.class.getName(), it.getComponent().getClassName());
        // The live screen receives the camera as a serialized BeanCam in the "cam" extra, matched
        // here by ID.
        assertEquals(cam.getCamId(), ((BeanCam) it.getSerializableExtra("cam")).getID());
    }

    @Test
    public void tapOfflineCameraShowsTimeout() throws Exception {
        // Without the property, "wrong1" does not bring the camera online, and nothing waits, so
        // the camera is offline when it is tapped.
        addCam("LISTTEST-000003-ABCDEF", "wrong1");
        CamListActivity a = start();
        list(a).performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.stralm_network_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuDeleteRemovesCamera() throws Exception {
        P2PCamDevice cam = addCam("LISTTEST-000004-ABCDEF", BeanCam.DEFAULT_PWD);
        CamListActivity a = start();
        // The listener is called directly with position 0 to open the row's menu, in which item 1
        // is delete.
        list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(0, list(a).getCount());
        assertNull(AppContextHolder.getInstance().getCam(cam.getCamId()));
        // Deletion also removes the camera from the holder and from the database.
        assertTrue(CamDbHelper.getInstance().getAllCams().isEmpty());
    }

    @Test
    public void wifiSsidAddsValidUidOnce() {
        Context ctx = AppContextHolder.appContext;
        // The network is reported as a connected Wi-Fi network so that resuming the screen reads
        // the SSID.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<CamListActivity> c = Robolectric.buildActivity(CamListActivity.class).setup();
        // valid: longer than 25 with parts of >3, 12 and 6 characters, or 15 starting "ZGCS_"
        for (String ssid : new String[]{"ABCDE-123456789012-ABCDEF", "ABC-123456789012-ABCDEF-XYZ",
                "ZGCX_123456_ABC", "ABCDEF-123456789012-ABCDEF", "ZGCS_123456_ABC", "ZGCS_123456_ABC"}) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            // Pausing and resuming makes the screen check the current SSID again.
            c.pause().resume();
        }
        List<P2PCamDevice> cams = AppContextHolder.getInstance().getCams();
        // Only two SSIDs qualify: the 26-character one with parts of 6, 12 and 6 characters, and
        // the 15-character one starting "ZGCS_". The first SSID is exactly 25 long, the second has
        // a first part of only 3 characters, and "ZGCX_" has the wrong prefix. The repeated SSID
        // adds nothing.
        assertEquals(2, cams.size());
        assertEquals("ABCDEF-123456789012-ABCDEF", cams.get(0).getUid());
        assertEquals("ZGCS_123456_ABC", cams.get(1).getUid());
    }

    @Test
    public void titleTapsWithin3sSwitchDecoder() throws Exception {
        CamListActivity a = start();
        assertEquals(2, nvcP2PComm.m_nDecodeMode); // "H" until switched
        View title = a.findViewById(R.id.lbTitle);
        title.performClick();
        title.performClick();
        // After more than 3 s the first two taps no longer count, so the next two taps alone leave
        // the decoder as it is.
        Thread.sleep(3001);
        title.performClick();
        title.performClick();
        // Four taps in all, with never three within 3 s, keep the stored value "H".
        assertEquals("H", CamDbHelper.getInstance().getSysCfg("h264dec_type").m_strValue);
        // The third tap within the window switches to mode 0, stores "S" and shows the
        // software-decoder toast.
        title.performClick();
        assertEquals(0, nvcP2PComm.m_nDecodeMode);
        assertEquals("S", CamDbHelper.getInstance().getSysCfg("h264dec_type").m_strValue);
        assertEquals(a.getString(R.string.str_H264DecoderUserSoftware), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++)
            title.performClick();
        // Three more taps within the window switch back to mode 2.
        assertEquals(2, nvcP2PComm.m_nDecodeMode);
    }
}
