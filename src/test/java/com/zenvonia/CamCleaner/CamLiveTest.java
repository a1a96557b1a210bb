/*
 * Robolectric tests drive the live camera screen against a fresh camera that setUp adds through
 * AppContextHolder and waits to see online. Every activity a test opens goes through open, which
 * records its controller in the shared opened list; tearDown later destroys those still alive,
 * stops media on all registered cameras and clears the password property. Background work is
 * awaited with waitFor, which alternates short sleeps with draining the main looper, while the
 * cleaner's polling is stepped by hand through advanceCleanStep and onTick instead of waiting on
 * real timers. device reads fields of the per-handle object in nvcP2PComm's static devs map, so a
 * test can check what a button or gesture sent.
 */
package com.zenvonia.CamCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.opengl.GLESMyCamView;
import com.zenvonia.p2pComm.tools.CamDbHelper;
import com.zenvonia.p2pComm.tools.SnapshotPathHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamLiveTest {
    /**
     * onlineCam sets this both as the bean's password and as the nvc.stub.password property, so
     * the two values always agree.
     */
    static final String PWD = "Clean-42";
    /**
     * Static so the static open helper can fill it and CleanerScheduleTest can empty it through a
     * new instance's tearDown; tearDown clears it after each test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * A new camera with a unique UID for each test, set by setUp.
     */
    P2PCamDevice cam;

    @Before
    public void setUp() throws Exception {
        cam = onlineCam();
    }

    @After
    public void tearDown() {
        // Some tests destroy their own controller, so destroyed activities are skipped rather than
        // taken through the lifecycle a second time.
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        opened.clear();
        // Covers every camera the shared AppContextHolder knows, including ones added by other
        // tests or helpers, not just this test's cam.
        for (P2PCamDevice c : AppContextHolder.getInstance().getCams())
            c.stopAllMedia();
        // Cleared so a later test starts without the property unless it sets it again.
        System.clearProperty("nvc.stub.password");
    }

    static void idle() {
        // Runs the tasks currently queued on the main looper, so UI updates posted from other
        // threads take effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked before the first sleep, so a true condition returns at once;
     * otherwise up to 250 rounds of 20 ms, about 5 seconds, each followed by idle, and the final
     * assertion fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static P2PCamDevice onlineCam() throws InterruptedException {
        // Set before the camera is added, so it is already in place when the connection to the
        // camera starts.
        System.setProperty("nvc.stub.password", PWD);
        BeanCam bean = new BeanCam();
        // nanoTime makes each UID distinct, so repeated calls within one run never add the same
        // camera twice.
        bean.setUID("CLEANER-" + System.nanoTime());
        bean.setName("Cleaner");
        bean.setPwd(PWD);
        AppContextHolder app = AppContextHolder.getInstance();
        // addCam returns an id, which getCam turns into the device object the tests drive.
        P2PCamDevice cam = app.getCam(app.addCam(bean));
        waitFor(cam::isOnline);
        return cam;
    }

    static <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent it) {
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views can be clicked at once.
        ActivityController<T> c = Robolectric.buildActivity(type, it).setup();
        opened.add(c);
        return c;
    }

    static ActivityController<CamLiveActivity> openLive(P2PCamDevice cam) {
        // The live screen gets its camera as the BeanCam under the "cam" extra.
        return open(CamLiveActivity.class, new Intent().putExtra("cam", cam.getCam()));
    }

    /** Runs the poll sequence until the whole schedule is read. */
    static void poll(CamLiveActivity live) {
        // Each step is followed by idle so replies posted to the main looper are handled before
        // the next step; 7 means three bits are set, and 30 steps is the most allowed.
        for (int i = 0; i < 30 && live.scheduleFlags != 7; i++) {
            live.advanceCleanStep();
            idle();
        }
        assertEquals(7, live.scheduleFlags);
    }

    /** A field of the stand-in's simulated device. */
    static int device(P2PCamDevice cam, String name) throws Exception {
        // devs is a private static map keyed by device handle, so it is read through reflection
        // with a null instance.
        Field devs = nvcP2PComm.class.getDeclaredField("devs");
        devs.setAccessible(true);
        Object dev = ((Map<?, ?>) devs.get(null)).get(cam.getDevHandle());
        Field f = dev.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // getInt requires the named field to be an int, or one that widens to int.
        return f.getInt(dev);
    }

    static boolean shows(View v, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so this compares which
        // resource is shown, not pixels.
        return ((ImageView) v).getDrawable().getConstantState()
                .equals(v.getContext().getDrawable(drawable).getConstantState());
    }

    static void touch(View v, int action, float x, float y) {
        // Times and metaState are zero; the event is built directly and not recycled.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    int mediaRecs() {
        // try-with-resources closes the cursor once the count is read.
        try (Cursor c = CamDbHelper.getInstance().queryMediaRecs(1, cam.getCamId())) {
            return c.getCount();
        }
    }

    @Test
    public void framesCloseLoadingDialogAndShowRates() throws Exception {
        CamLiveActivity live = openLive(cam).get();
        // Taken right after setup, when the newest dialog is the loading dialog the screen shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        GLESMyCamView view = live.findViewById(R.id.liveImgView);
        waitFor(() -> !loading.isShowing() && view.renderer.isFrameReady());
        // Three ticks after frames arrive give the rate label text to show.
        for (int i = 0; i < 3; i++)
            live.onTick();
        assertTrue(((TextView) live.findViewById(R.id.lbLiveFps)).getText().toString().contains("fps"));
    }

    @Test
    public void snapshotsKeepOwnFilesAndPlayerShowsThePicture() throws Exception {
        CamLiveActivity live = openLive(cam).get();
        GLESMyCamView view = live.findViewById(R.id.liveImgView);
        waitFor(view.renderer::isFrameReady);
        live.findViewById(R.id.ibSnapshot).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Snapshot saved"));
        // The short pause keeps the two snapshots apart in time; the list below must then hold two
        // records.
        Thread.sleep(5);
        live.findViewById(R.id.ibSnapshot).performClick();
        CamRecordView records = open(CamRecordView.class, new Intent()).get();
        ListView list = records.findViewById(R.id.lstRecordRecList);
        assertEquals(2, list.getCount());
        // Position 1 is the record kept, since the delete below removes position 0.
        String kept = ((BeanMediaRec) list.getItemAtPosition(1)).getMediaPath();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // delete the first
        assertEquals(1, list.getCount());
        assertTrue(new File(kept).exists());
        // After the delete, position 0 is the record whose file was kept.
        list.performItemClick(null, 0, 0);
        AsfPlayerActivity player = open(AsfPlayerActivity.class, shadowOf(records).getNextStartedActivity()).get();
        ImageView picture = (ImageView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // sameAs compares dimensions and pixels, so the player must show the decoded snapshot
        // itself.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(kept)));
    }

    @Test
    public void closingLiveSavesLogoAsRowThumbnail() throws Exception {
        ActivityController<CamLiveActivity> c = openLive(cam); // default decoder: frames go to the renderer
        GLESMyCamView view = c.get().findViewById(R.id.liveImgView);
        waitFor(view.renderer::isFrameReady);
        // A full teardown of this one screen is what writes the logo file and sets the thumbnail
        // checked below.
        c.pause().stop().destroy();
        assertTrue(new File(new SnapshotPathHelper(AppContextHolder.appContext).getLogoPath(cam.getUid())).exists());
        assertEquals(160, cam.getThumbnail().getWidth());
        Field timer = CamLiveActivity.class.getDeclaredField("refreshTimer");
        timer.setAccessible(true);
        try { // the timer's thread has ended with the screen
            ((Timer) timer.get(c.get())).schedule(new TimerTask() { public void run() {} }, 1000L);
            fail();
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void screenWithoutBoundCameraOpensTicksAndCloses() {
        // An empty BeanCam has no UID and was never added, so this checks that ticks and lifecycle
        // changes run without any bound device.
        ActivityController<CamLiveActivity> c = open(CamLiveActivity.class, new Intent().putExtra("cam", new BeanCam()));
        for (int i = 0; i < 3; i++)
            c.get().onTick();
        c.pause().stop().start().resume().pause().stop().destroy();
    }

    @Test
    public void recordStartsAndStops() throws Exception {
        CamLiveActivity live = openLive(cam).get();
        View record = live.findViewById(R.id.ibRecord);
        record.performClick();
        // Both the field and the method must agree that recording is on.
        assertTrue(cam.recording && cam.isRecording());
        // Starting a recording adds exactly one media record for this camera.
        assertEquals(1, mediaRecs());
        assertTrue(shows(record, R.drawable.btn_record_1));
        waitFor(() -> new File(cam.recordPath).length() > 0); // frames are written
        record.performClick();
        assertFalse(cam.recording || cam.isRecording());
        assertTrue(shows(record, R.drawable.btn_record_0));
    }

    @Test
    public void pollFillsModeBatteryAndSchedule() {
        cam.toggleAutoClean(); // the cleaner starts auto cleaning
        CamLiveActivity live = openLive(cam).get();
        poll(live);
        live.pollCleanResponse(); // no reply waiting: the empty buffer changes nothing
        assertTrue(live.isAutoCleaning());
        assertTrue(shows(live.findViewById(R.id.ibCleanerAuto), R.drawable.btn_auto_pause));
        assertTrue(shows(live.findViewById(R.id.ibCharge), R.drawable.btn_charge_level2_0)); // a level down while cleaning
    }

    @Test
    public void chargingReachesFullChargeDisplay() {
        CamLiveActivity live = openLive(cam).get();
        live.findViewById(R.id.ibCharge).performClick();
        // Up to 60 steps until the screen reports full charge.
        for (int i = 0; i < 60 && !live.isFullCharge(); i++) {
            live.advanceCleanStep();
            idle();
        }
        assertEquals(View.VISIBLE, live.findViewById(R.id.rlChargingShow).getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h533dp-port-hdpi")
    public void controlsShowWholeWithoutOverlapOnSmallPhone() {
        CamLiveActivity live = openLive(cam).get();
        idle();
        int[] ids = {R.id.ibResoHigh, R.id.ibResoLow, R.id.ibSpk, R.id.ibTalk, R.id.ibSnapshot, R.id.ibRecord,
                R.id.ibCleanerForward, R.id.ibCleanerAuto, R.id.ibCleanerback, R.id.ibCleanerLeft,
                R.id.ibCleanerRight, R.id.ibCharge, R.id.ibCleanerSettings};
        List<Rect> shown = new ArrayList<>();
        for (int id : ids) {
            View v = live.findViewById(id);
            Rect r = new Rect();
            // A visible rect equal to the view's size means no part of the control is clipped or
            // off screen.
            assertTrue(v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight());
            // Each control is checked against all the ones before it, so every pair is compared
            // once.
            for (Rect other : shown)
                assertFalse(Rect.intersects(r, other));
            shown.add(r);
        }
    }

    @Test
    public void secondBarKeepsDraggedValueAfterSync() {
        CamLiveActivity live = openLive(cam).get();
        SeekBar bar = live.findViewById(R.id.sekLiveCst);
        // setProgress does not call onStopTrackingTouch, which only runs after a user drag, so the
        // test calls it itself.
        bar.setProgress(80);
        live.onStopTrackingTouch(bar); // the device's answer syncs the bars
        idle();
        assertEquals(80, bar.getProgress());
    }

    @Test
    public void resolutionButtonsSetFrameSizeAndShowIt() throws Exception {
        CamLiveActivity live = openLive(cam).get(); // no HD button: High and Low are shown
        RadioButton high = live.findViewById(R.id.ibResoHigh);
        waitFor(high::isChecked); // 640x480
        live.findViewById(R.id.ibResoLow).performClick();
        // Low sets a frame width of 160 right away, and High sets it back to 640.
        assertEquals(160, cam.mediaType.vdFrame_Width);
        high.performClick();
        assertEquals(640, cam.mediaType.vdFrame_Width);
        for (int i = 0; i < 5; i++)
            live.onTick(); // the cooldown ends with a sync
        assertTrue(high.isChecked());
    }

    @Test
    public void arrowPressAndReleaseReachTheDevice() throws Exception {
        CamLiveActivity live = openLive(cam).get();
        View back = live.findViewById(R.id.ibCleanerback);
        // Press and release are read from the device with no idle in between, so each one must
        // reach it right away.
        touch(back, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(51, device(cam, "move"));
        touch(back, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(64, device(cam, "move"));
    }

    @Test
    public void batteryCodesMapToLevels() {
        CamLiveActivity live = openLive(cam).get();
        View charge = live.findViewById(R.id.ibCharge);
        // The mode is set first, since the level shown also depends on the mode.
        live.updateCleanerMode(0xc0);
        live.showBatteryLevel(0x6b);
        assertTrue(shows(charge, R.drawable.btn_charge_level2_0));
        live.showBatteryLevel(0x55); // unknown: the level stays
        assertTrue(shows(charge, R.drawable.btn_charge_level2_0));
        live.showBatteryLevel(0x6a);
        assertTrue(shows(charge, R.drawable.btn_charge_level1_0));
        live.showBatteryLevel(0x7f); // full: shown as three bars
        assertTrue(shows(charge, R.drawable.btn_charge_level3_0));
    }

    @Test
    public void stallLowersResolutionThenRelaysThenCloses() throws Exception {
        ActivityController<CamLiveActivity> c = openLive(cam);
        CamLiveActivity live = c.get();
        // Cancelled so that only the onTick calls in the loop below advance the stall handling.
        live.refreshTask.cancel();
        cam.setLiveMode(false, false); // no more data from the camera
        // Gives any data already in flight time to arrive before the screen is restarted.
        Thread.sleep(200);
        c.pause().stop().start().resume(); // no frame since onStart
        // Worked schedule: ticks 1 to 7 keep width 640 and ticks 8 on drop to 160; link mode stays
        // 2 through tick 14 and is 1 from tick 15; the screen starts finishing only on tick 26.
        for (int tick = 1; tick <= 26; tick++) {
            live.onTick();
            assertEquals(tick < 8 ? 640 : 160, cam.mediaType.vdFrame_Width);
            assertEquals(tick < 15 ? 2 : 1, nvcP2PComm.getP2PDeviceLinkMode(cam.getDevHandle()));
            assertEquals(tick > 25, live.isFinishing());
        }
        assertEquals("Network timeout", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeSendsStepsAlongDominantAxisAndDoubleTapTurns() throws Exception {
        CamLiveActivity live = openLive(cam).get();
        // A negative distance still gives a step: -130 gives 6 and 25 gives 2.
        assertEquals(6, live.stepFromDistance(-130));
        assertEquals(2, live.stepFromDistance(25));
        View view = live.findViewById(R.id.liveImgView);
        // start, end, PTZ command: left, right, up, and a tie going down
        int[][] swipes = {{200, 100, 60, 110, 5}, {60, 100, 200, 110, 4}, {100, 200, 110, 60, 2}, {100, 60, 150, 110, 3}};
        for (int[] s : swipes) {
            touch(view, MotionEvent.ACTION_DOWN, s[0], s[1]);
            touch(view, MotionEvent.ACTION_UP, s[2], s[3]);
            assertEquals(s[4], device(cam, "ptzCmd"));
        }
        // Two taps that move only a pixel or two count as a double tap and not a swipe.
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 50, 50);
            touch(view, MotionEvent.ACTION_UP, 52, 51);
            idle();
        }
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so the double tap turned the screen.
        assertEquals(0, live.getRequestedOrientation());
    }
}
