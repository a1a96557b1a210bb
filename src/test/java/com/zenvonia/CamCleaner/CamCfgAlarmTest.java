/*
 * Robolectric tests of the alarm settings screen CamCfgAlarmActivity, plus the helpers that the
 * other settings tests share. addCam registers a camera and waits until it is online. open walks
 * from CamConfigFunActivity to one of its rows the way a user does. stored reads the configuration
 * back from the device handle, so the assertions check what was sent rather than what the screen
 * shows. The tests cover loading values into widgets, the range check on the interval, the
 * schedule bits set by the time pickers and the motion-level index mapping.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PDataAlarmConfig;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamCfgAlarmTest {
    // A camera added as the app adds it; the stand-in reports it online shortly after.
    static P2PCamDevice addCam(String uid) throws Exception {
        BeanCam bean = new BeanCam();
        bean.setUID(uid);
        // addCam on the holder returns the new camera's id, and getCam turns that id into the
        // device object.
        P2PCamDevice cam = AppContextHolder.getInstance().getCam(AppContextHolder.getInstance().addCam(bean));
        waitFor(cam::isOnline);
        return cam;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each sleeping 20 ms of real time and advancing the main looper by 100
        // ms, so about 4 s of real time in all. It returns silently when the condition never
        // holds, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    // Opens the camera's settings list and its row `row`, as the user does.
    static <T extends Activity> T open(P2PCamDevice cam, int row, Class<T> screen) {
        // The settings list reads the camera from the "cam" extra, and the clicked row starts a
        // screen whose intent is reused to build that screen. The tests use rows 0 to 4 for the
        // alarm, DDNS, email, Wi-Fi and sensor screens.
        CamConfigFunActivity fun = Robolectric.buildActivity(CamConfigFunActivity.class, new Intent().putExtra("cam", cam.getCam())).setup().get();
        ((ListView) fun.findViewById(R.id.lstFun)).performItemClick(null, row, 0);
        return Robolectric.buildActivity(screen, shadowOf(fun).getNextStartedActivity()).setup().get();
    }

    static P2PDataAlarmConfig stored(P2PCamDevice cam) {
        return nvcP2PComm.readP2PDevAlarmConfigData(cam.getDevHandle(), new P2PDataAlarmConfig());
    }

    static void pick(CamCfgAlarmActivity a, int button, int hour, int minute) {
        a.findViewById(button).performClick();
        // The latest alert dialog is the picker the button just opened; the cast fails if the
        // button showed anything else.
        TimePickerDialog d = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loadsAndSavesAlarmConfig() throws Exception {
        P2PCamDevice cam = addCam("CFGALARM-000001");
        P2PDataAlarmConfig cfg = new P2PDataAlarmConfig();
        cfg.MoveDetLevel = 4;
        cfg.AlarmInterval = 100;
        // Flag bit 0x01 shows up on screen as the OSD checkbox being checked.
        cfg.AlarmFlags = 0x01;
        cfg.Capability = 0x10; // voice alarm
        cfg.VoiceAlmLevel = 6;
        nvcP2PComm.setP2PDevAlarmConfig(cam.getDevHandle(), cfg);
        CamCfgAlarmActivity a = open(cam, 0, CamCfgAlarmActivity.class);
        EditText interval = a.findViewById(R.id.edAlmInterv);
        // Device motion level 4 is spinner index 1, by the mapping {1, 4, 7, 0} checked in
        // motionLevelIndexMapsBothWays.
        assertEquals(1, ((Spinner) a.findViewById(R.id.selSSID)).getSelectedItemPosition());
        assertEquals("100", interval.getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.chkOSD)).isChecked());
        // device voice levels 0, 3, 6, 7 are the spinner's indexes 0..3
        Spinner voice = a.findViewById(R.id.selAlmVoc);
        assertEquals(2, voice.getSelectedItemPosition());
        voice.setSelection(3);
        interval.setText("250");
        // OK saves and finishes the screen only when the values pass validation.
        a.findViewById(R.id.btnOK).performClick();
        assertTrue(a.isFinishing());
        assertEquals(250, stored(cam).AlarmInterval);
        assertEquals(7, stored(cam).VoiceAlmLevel);
    }

    @Test
    public void intervalOutside30To250IsNotSent() throws Exception {
        P2PCamDevice cam = addCam("CFGALARM-000002");
        CamCfgAlarmActivity a = open(cam, 0, CamCfgAlarmActivity.class);
        EditText interval = a.findViewById(R.id.edAlmInterv);
        // 29 and 251 lie just outside the range, and the empty string and "9x" are not numbers;
        // each one is refused with the same toast.
        for (String v : new String[]{"29", "251", "", "9x"}) {
            interval.setText(v);
            a.findViewById(R.id.btnOK).performClick();
            assertEquals(a.getString(R.string.stralm_invalid_alarm_interval), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        // Nothing reached the device, so the stored interval keeps its initial 0.
        assertEquals(0, stored(cam).AlarmInterval);
        interval.setText("30");
        // saveSettings returns true for the lower bound 30 and sends it.
        assertTrue(a.saveSettings());
        assertEquals(30, stored(cam).AlarmInterval);
    }

    @Test
    public void pickedTimeLandsInStartOrEndAndSetsScheduleBits() throws Exception {
        P2PCamDevice cam = addCam("CFGALARM-000003");
        CamCfgAlarmActivity a = open(cam, 0, CamCfgAlarmActivity.class);
        // Setting the end first leaves the start at 0, which shows that each button writes only
        // its own field.
        pick(a, R.id.endTiming, 8, 0);
        assertEquals(8, a.endHour);
        assertEquals(0, a.startHour);
        pick(a, R.id.startTiming, 6, 0);
        assertEquals(6, a.startHour);
        assertEquals(8, a.endHour);
        // 06:00-08:00 is slots 24..31
        assertEquals(0xff000000, cam.alarmConfig.SchData0_0);
        pick(a, R.id.startTiming, 22, 0);
        pick(a, R.id.endTiming, 6, 0);
        // 22:00-06:00 wraps midnight: slots 0..23 and 88..95, decoded back to the same range
        assertEquals(0x00ffffff, cam.alarmConfig.SchData6_0);
        // Slots 88..95 are bits 24..31 of the third word, since 88 = 2 × 32 + 24; the same pattern
        // is expected in the other SchData fields, as SchData5_2 on the device shows.
        assertEquals(0xff000000, cam.alarmConfig.SchData0_2);
        assertEquals(22, a.startHour);
        assertEquals(6, a.endHour);
        ((CheckBox) a.findViewById(R.id.chkAlmSch)).setChecked(true);
        a.findViewById(R.id.btnOK).performClick();
        // Checking chkAlmSch turns AlarmSCH on in the configuration that is sent.
        assertEquals(1, stored(cam).AlarmSCH);
        assertEquals(0xff000000, stored(cam).SchData5_2);
    }

    @Test
    public void motionLevelIndexMapsBothWays() throws Exception {
        P2PCamDevice cam = addCam("CFGALARM-000004");
        CamCfgAlarmActivity a = open(cam, 0, CamCfgAlarmActivity.class);
        Spinner level = a.findViewById(R.id.selSSID);
        int[] deviceLevels = {1, 4, 7, 0};
        for (int pos = 0; pos < 4; pos++) {
            // Positions 0 to 3 must send the device levels 1, 4, 7 and 0.
            level.setSelection(pos);
            assertTrue(a.saveSettings());
            assertEquals(deviceLevels[pos], stored(cam).MoveDetLevel);
            // The spinner is moved to a different position first, so the next check only passes if
            // refreshViews sets it back from the stored level.
            level.setSelection((pos + 1) % 4);
            a.refreshViews();
            assertEquals(pos, level.getSelectedItemPosition());
        }
    }
}
