/*
 * Drives P2PCamDevice through its request, read and save calls against cameras simulated by
 * nvcP2PComm. It checks results both through the device object and through nvcP2PComm's per-handle
 * Dev record. cam() adds a fresh camera, keeps its P2PCamDevice in c and its Dev in d, and each
 * test works on those two fields. Calls are chained with && so the first failing call fails the
 * assertion. Several values are joined into one expected string so a mismatch shows them all.
 */
package com.zenvonia.p2pComm;

import static org.junit.Assert.*;

import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PCamDeviceTest {
    static final String PW = BeanCam.DEFAULT_PWD;
    /**
     * Static counter, so every camera added in the same JVM gets a new UID even across tests:
     * DEVTEST-100000-ABCDEF, then DEVTEST-100001-ABCDEF, and so on.
     */
    static int n;
    P2PCamDevice c;
    nvcP2PComm.Dev d;

    /** Adds a camera as the app does; waits until it is online and initialized unless the password is wrong. */
    void cam(int type, String pwd) throws Exception {
        BeanCam b = new BeanCam();
        b.setUID("DEVTEST-" + (100000 + n++) + "-ABCDEF");
        b.setCamType(type);
        b.setPwd(pwd);
        b.setNeedUpdateCamName(true);
        AppContextHolder a = AppContextHolder.getInstance();
        // addCam returns an id that getCam maps back to the device object; d is the record behind
        // that device's handle.
        c = a.getCam(a.addCam(b));
        d = nvcP2PComm.dev(c.devHandle);
        // Polls for up to 500 × 10 ms. It stops early once the device is initialized or any error
        // is set, so a rejected password does not cost the full 5 s.
        for (int i = 0; i < 500 && !c.initialized && c.getLastError() == 0; i++)
            Thread.sleep(10);
    }

    /**
     * The counts later in this file treat type 1 items as timers and type 0 items as non-timers.
     */
    static P2PDataSchItem sch(int type, int mask) {
        P2PDataSchItem s = new P2PDataSchItem();
        s.SchType = type;
        s.SchMask = mask;
        return s;
    }

    @Test
    public void ftpNameSyncMusicAndIrLedReadBack() throws Exception {
        cam(0, PW);
        // With no FTP server set, the test result is 1; after ftp.lan is saved it reads 0.
        assertTrue(c.reqFtpTest() && c.readFtpTestRes());
        assertEquals(1, c.ftpTestRes.Result);
        c.ftpCfg.FTPServer = "ftp.lan";
        assertTrue(c.saveFtpCfg() && c.reqFtpTest() && c.readFtpTestRes());
        // A fresh object proves the server name really comes back from the device rather than
        // staying in the old object; the same is done for devIpInfo, irLedConfig, sdCardRecCfg and
        // mediaType.
        c.ftpCfg = new P2PDataFtpCfg();
        assertTrue(c.reqFtpConfig() && c.readFtpCfg());
        assertEquals("0 ftp.lan", c.ftpTestRes.Result + " " + c.ftpCfg.FTPServer);
        c.camBean.setName("Porch");
        c.getStatusText(); // syncs the pending name
        c.devIpInfo = new P2PDataDevIPInfor();
        assertTrue(c.reqIpInfo() && c.readIpInfo() && c.readMusicInfo());
        assertEquals("Porch music3.mp3", c.devIpInfo.CamName + " " + c.musicFiles.get(2));
        // cam() set the need-update flag, so a false flag on the first stored row shows that the
        // name sync was written back to the database.
        assertFalse(CamDbHelper.getInstance().getAllCams().get(0).isNeedUpdateCamName());
        c.irLedConfig.RELAY_ON = 1;
        assertTrue(c.saveIrLedConfig() && c.setIrLedOn(1) && c.setLightOn(1) && c.setIrLedMode(3));
        assertTrue(c.setIrLedControl(1, 0x12345678));
        assertEquals(0x345678, c.irLedConfig.LED_EXTCNT); // low 24 bits
        c.irLedConfig = new P2PDataIRLedConfig();
        assertTrue(c.reqIrLedConfig() && c.readIrLedConfig());
        P2PDataIRLedConfig l = c.irLedConfig;
        // Joins RELAY_ON, IRLED_Opened, LIGHT_Opened and the device's LED mode, which were set to
        // 1, 1, 1 and 3 above.
        assertEquals("1113", "" + l.RELAY_ON + l.IRLED_Opened + l.LIGHT_Opened + d.ledMode);
        assertTrue(c.setIrLedControl(0, 5));
        assertEquals(0, c.irLedConfig.LED_EXTCNT); // auto off
    }

    @Test
    public void ntpSaveResendsScheduleOnType4Only() throws Exception {
        // Each pass adds a new camera, first of type 4 and then of type 0, replacing c and d.
        for (int type : new int[]{4, 0}) {
            cam(type, PW);
            c.schItems.add(sch(0, 9));
            assertTrue(c.reqNtpConfig() && c.readNtpCfg() && c.saveNtpCfg() && c.syncNtpTime() && c.readSchItems());
            // ntpSync holds the time of the last sync request and stays 0 until one arrives.
            assertTrue(d.ntpSync > 0);
            // readSchItems replaces the local list with the device's. The locally added item
            // therefore survives only where saving the NTP settings also sent the schedule to the
            // device.
            assertEquals(type == 4 ? 1 : 0, c.schItems.size());
        }
    }

    @Test
    public void sdCardConfigFilesPlaybackDeleteAndFormat() throws Exception {
        cam(0, PW);
        assertTrue(c.setSdRecCfg(1, 640, 480, 60, 1, 1));
        c.sdCardRecCfg = new P2PDataSDCardRecCfg();
        assertTrue(c.reqSdCardRecConfig() && c.readSdCardRecCfg() && c.reqSdCardAllFiles() && c.readRecFiles());
        assertEquals(480, c.sdCardRecCfg.nRecFrameH);
        // The device starts with three files, so index 0 exists and two remain after one is
        // deleted.
        String f = c.getRecFile(0).NamePath;
        assertTrue(c.playRecFile(f) && c.readRecPlayMedia());
        assertEquals(1, c.getVideoTag());
        synchronized (d) { // holds the play ticks
            assertTrue(c.seekRecFile(1000));
            // Play ticks need d's monitor to move playPos, so while it is held the seek value
            // cannot be overwritten before it is checked.
            assertEquals(1000, d.playPos);
        }
        assertTrue(c.stopRecFilePlay() && c.readRecPlayMedia() && c.deleteRecFile(f));
        assertEquals("0 2", c.getVideoTag() + " " + c.recFiles.size());
        // The reread from the device must show a different first file, proving the deletion
        // happened on the device and not only in the local list.
        assertTrue(c.readRecFiles() && !f.equals(c.getRecFile(0).NamePath));
        assertTrue(c.formatSdCard() && c.readRecFiles());
        assertEquals(0, c.recFiles.size());
    }

    @Test
    public void relayLinkSwitchAndReboot() throws Exception {
        cam(0, PW);
        assertEquals(1, c.checkAndRequestRelay()); // link mode 2: no relay asked
        assertTrue(c.switchToRelayLink());
        assertFalse(c.switchToRelayLink()); // only from mode 2
        assertEquals(1, c.getLinkMode());
        // After the switch the link mode is 1, and in that mode the relay is requested and 120 s
        // are granted.
        assertEquals(120, c.checkAndRequestRelay());
        d.relaySecs = 0;
        assertEquals(1, c.checkAndRequestRelay()); // granted once: not asked again
        assertEquals(0, d.relaySecs);
        assertTrue(c.setLiveMode(true, false) && c.rebootDev());
        // After the reboot the device reports no video, audio or talk, so the live mode set just
        // before is gone.
        assertEquals(0, nvcP2PComm.getP2PDeviceCurrLiveMode(c.devHandle));
    }

    @Test
    public void ptzResolutionContrastBrightnessAndAlarmClear() throws Exception {
        cam(0, PW);
        assertTrue(c.setPtzSpeed(3) && c.setVideoResolution(320, 240));
        // Only 0..100 is accepted for both settings; assertFalse over || fails at the first
        // out-of-range call that succeeds.
        assertFalse(c.setContrast(101) || c.setContrast(-1) || c.setBrightness(101) || c.setBrightness(-1));
        assertTrue(c.setContrast(100) && c.setBrightness(0));
        c.mediaType = new P2PDevMediaType();
        c.readMediaParams();
        P2PDevMediaType m = c.mediaType;
        // The PTZ speed goes out as command 15 with the speed above the low 16 bits, so the
        // device's last PTZ command reads 15 while the speed reads back as 3.
        assertEquals("15 3 320x240 100 0", d.ptzCmd + " " + c.getPtzSpeed() + " " + m.vdFrame_Width + "x"
                + m.vdFrame_Height + " " + m.vdFrame_Contrast + " " + m.vdFrame_Brightness);
        c.clearAlarmAll();
        // Clearing all alarms sends 0xff as the all argument; the single clear after markAlarm(2)
        // sends 0.
        assertEquals(0xff, d.alarmReset);
        c.markAlarm(2);
        c.clearAlarm();
        assertEquals("0 false", d.alarmReset + " " + c.isAlarmTriggered());
    }

    @Test
    public void usersGrowNeverShrinkAndSaveWritesSlots() throws Exception {
        cam(0, PW);
        assertTrue(c.reqUserInfo() && c.readUserItems());
        P2PDataUserItem g = new P2PDataUserItem();
        g.UserName = "guest";
        // Slot 1 is left null. On reread, guest moves up to index 1 and index 2 is null, while the
        // array keeps its length of 3.
        c.userInfo.Users = new P2PDataUserItem[]{c.userInfo.Users[0], null, g};
        assertTrue(c.saveUserInfo() && c.readUserItems());
        P2PDataUserItem[] u = c.userInfo.Users;
        assertEquals("3 admin guest null 1", u.length + " " + u[0].UserName + " " + u[1].UserName + " " + u[2] + " " + c.userInfo.UserCount);
    }

    @Test
    public void scheduleAddDeleteTickSaveOrderCapAndLimits() throws Exception {
        cam(0, PW);
        P2PDataSchItem a = sch(0, 1), t = sch(1, 1);
        assertTrue(c.addSchItem(sch(1, 0)) && c.addSchItem(t) && c.addSchItem(a) && c.addSchItem(sch(0, 2)) && c.delSchItem(a));
        assertTrue(c.tickTimerSch()); // ends the first; the next, moved up, counts down
        assertEquals(0, t.SchMask);
        // The first tick ended the mask-0 timer and counted t down to 0. This tick ends t, and the
        // next finds no timer left and returns false.
        assertTrue(c.tickTimerSch());
        assertFalse(c.tickTimerSch());
        c.schItems.add(sch(0, 3));
        c.schItems.add(new P2PDataSchItem() { // counted as a timer, then seen as a non-timer
            int k;
            public boolean isTimerSchItem() { return k++ == 0; }
        });
        assertTrue(c.saveSchItems() && c.reqSchInfo() && c.readSchItems());
        String masks = "";
        for (Object s : c.schItems)
            masks += ((P2PDataSchItem) s).SchMask;
        // Only the two plain non-timers, masks 2 and 3, come back from the device, in the order
        // they were saved.
        assertEquals("23", masks);
        for (int i = 0; i < 27; i++)
            c.schItems.add(sch(i < 19 ? 0 : 1, 0)); // 21 non-timers, 8 timers
        // Taken together, these counts show the limits: 8 timers are too many but 7 are not; 21
        // non-timers are within bounds but 22 are not.
        assertTrue(c.hasTooManyTimers() && !c.hasTooManyNonTimers());
        c.schItems.add(sch(0, 0));
        assertTrue(c.hasTooManyNonTimers());
        // Index 21 is the first of the eight type-1 items, after the two saved items and the
        // nineteen type-0 ones.
        c.schItems.remove(21); // 7 timers
        assertFalse(c.hasTooManyTimers());
    }

    @Test
    public void oneSavedScheduleItemIsRemovedAlone() throws Exception {
        cam(0, PW);
        P2PDataSchItem a = sch(0, 1);
        c.schItems.add(a);
        c.schItems.add(sch(0, 2));
        assertTrue(c.saveSchItems());
        // After a save, deleting a must remove only that item on the device, so one of the two
        // remains on reread.
        c.delSchItem(a);
        assertTrue(c.reqSchInfo() && c.readSchItems());
        assertEquals(1, c.schItems.size());
    }

    @Test
    public void recordTaskDownloadsAndUnfinishedReloadOnOpen() throws Exception {
        cam(0, PW);
        CamDbHelper db = CamDbHelper.getInstance();
        assertTrue(c.readRecFiles());
        String f = c.getRecFile(0).NamePath, g = c.getRecFile(1).NamePath;
        assertTrue(c.startRecordTask(c.getRecFile(0)) && c.isRecording());
        // The task writes one database row when it starts; once it finishes, the query with 1 as
        // its last argument finds one row.
        assertEquals(1, db.queryMediaRecs(2, c.getCamId(), 0).getCount());
        // Waits up to 5 s for the task for f to leave the task list.
        for (int i = 0; i < 500 && c.findRecTask(f) != null; i++)
            Thread.sleep(10);
        assertFalse(c.isRecording());
        assertEquals(1, db.queryMediaRecs(2, c.getCamId(), 1).getCount());
        // A row for file 1 is added directly, as a download left unfinished. Opening the device
        // twice must reload it as one task, not two.
        BeanMediaRec r = RecordTask.createMediaRec(c, c.getRecFile(1));
        db.addMediaRec(r);
        c.openDevice();
        c.openDevice();
        assertEquals(1, c.recTasks.size());
        c.stopRecTask(g);
        assertNull(c.findRecTask(g));
        RecordTask t1 = new RecordTask(c, r), t2 = new RecordTask(c, r);
        c.recTasks.add(t1);
        c.recTasks.add(t2);
        // Two tasks share one record; the call for g with these arguments must drop t1 and leave
        // t2 as the only task.
        c.dispatchRecTask(0, 2, g, 60, 6);
        assertSame(t2, c.recTasks.get(0));
        assertEquals(1, c.recTasks.size());
    }

    @Test
    public void offlineCallsReturnFalseAndChangeNothing() throws Exception {
        // "wrong1" is expected to be rejected, so cam() returns as soon as the error is set,
        // without waiting for initialization.
        cam(0, "wrong1");
        c.schItems.add(sch(1, 0));
        // Every call must return false; assertFalse over || fails at the first call that returns
        // true.
        assertFalse(c.readUserItems() || c.readFtpCfg() || c.readSchItems() || c.readIpInfo() || c.readMusicInfo()
                || c.readIrLedConfig() || c.removeSchItemLocal(sch(1, 0)) || c.updateCamName("x") || c.rebootDev());
        assertTrue(c.tickTimerSch()); // stays: cannot end offline
        // Expected: the local item remains, nothing is left pending, the PTZ speed is still 2, and
        // the password change returns -1.
        assertEquals("1 false 2 -1", c.schItems.size() + " " + c.configPending + " " + c.getPtzSpeed() + " " + c.setDevPassword(PW, "x"));
    }
}
