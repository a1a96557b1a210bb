/*
 * Shows live video from a camera device and drives the cleaning robot behind it from one screen.
 * Public callbacks such as onFrameData, onLinkLost, onCamStatus and onDeviceEvent check the device
 * handle against camController, feed frames to the GL view's renderer and pass UI work to
 * uiHandler as numbered messages. onTick does the periodic work: one step of a query loop
 * (advanceCleanStep sends a query, pollCleanResponse reads the one-byte reply) for work mode,
 * battery, error code, clean strength and schedule, plus frame statistics and a stall ladder that
 * lowers resolution, switches to relay and finally closes. onCreate binds the views that later
 * handlers use, onStart resets the poll and shows the loading dialog, and onStop and onDestroy
 * release the renderer.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.FrameRenderer;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.opengl.GLESMyCamView;
import com.zenvonia.p2pComm.opengl.SwipeListener;
import com.zenvonia.p2pComm.tools.CamDbHelper;
import com.zenvonia.p2pComm.tools.SnapshotPathHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for clicks, touches, gestures, seek bars, tool items and
 * GL-view swipes, so each shared handler tells its sources apart by comparing the view or seek bar
 * argument with the fields below.
 */
public class CamLiveActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, ToolItemListener, SwipeListener {

    /**
     * What code onLinkLost posts to uiHandler when the link to this activity's device is lost.
     */
    private static final int MSG_LINK_LOST = 5;

    /**
     * Set to this activity in onStart and cleared in onStop and onDestroy, so getInstance returns
     * null whenever the screen is stopped; onToolSelected reads the controller through it.
     */
    private static CamLiveActivity instance = null;

	/**
	 * Non-null only while the loading dialog is up. handleFrameMessage, onStop and the stall
	 * timeout in onTick dismiss it and clear the field, and onKeyDown finishes the activity on
	 * back while it is set.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * onTick does nothing unless this is true; onStart and onResume set it, and onPause, onStop
	 * and onDestroy clear it.
	 */
	private boolean resumed;

    private int screenWidth;
    private int screenHeight;
    private int statusBarTop;

    private RadioButton recordingRadio = null;
    /**
     * The activity's own record flag, kept apart from camController.recording. updateRecordTimer
     * raises it and stamps recordStartTime when it first sees the device recording, and
     * checkRecordState compares the two flags to detect a recording that stopped while the screen
     * was away.
     */
    private boolean recording = false;
    private Date recordStartTime;

    private GLESMyCamView liveView;
    private LinearLayout liveDataLayout;
    private View divider;

    private TextView camNameLabel;
    private TextView fpsLabel;

    private FrameLayout ctrlToolLayout;

    private RadioGroup resolutionGroup;
    private RadioButton hdRadio, highRadio, lowRadio;

    private ImageButton settingsButton;
    private ImageView chatButton;
    private RelativeLayout cleanerToolLayout;
    private ImageButton recordButton;
    private ImageButton chargeButton;
    private ImageButton snapshotButton;
    private ImageButton talkButton;
    private ImageView forwardArrow;
    private ImageView rightArrow;
    private ImageView backArrow;
    private ImageView leftArrow;
    private ImageView autoButton;
    private RelativeLayout chargingLayout;
    private ImageButton chargeBatteryIcon;

    private ToolPopupWindow cleanerPopup;

    private boolean voiceOn = false;
    private boolean unusedFlag = false;

    private SeekBar brightnessBar;
    private SeekBar contrastBar;

    private ImageButton voiceButton;
    /**
     * Interactions set it to 10 and onTick decrements it while the chat button is hidden. A click
     * or single tap on the live view toggles it between 0 and 10, hiding the brightness and
     * contrast panels when it goes to 0.
     */
    private int hideCountdown;
    private LinearLayout brightnessPanel;
    private LinearLayout contrastPanel;

    boolean moveDetected;

    /**
     * Battery bars 1 to 4 from showBatteryLevel, where 4 comes from the 0x7f code; it stays 0
     * until the first valid reply, and updateBatteryUi changes no button for 0.
     */
    private int batteryLevel;

    /**
     * Current poll step: 0 work mode, 1 battery, 2 error code, 3 clean strength, 4 to 6 schedule
     * weekday, hour and minute, and 7 the idle end of a cycle. advanceCleanStep sends the query
     * for the step and pollCleanResponse reads its answer; both move it forward.
     */
    public int cleanState;
    /**
     * Counts advanceCleanStep calls spent at step 7; the fourth call restarts the cycle and sets
     * it back to 0.
     */
    int retryCount;
    /**
     * Calls left to wait for a reply after a query, normally 4. While above zero advanceCleanStep
     * sends nothing; if it runs out at a step below 7 that step is skipped. A valid reply sets it
     * to 0 so the next call queries at once.
     */
    int waitTicks;
    final int maxState = 6;
    /**
     * Completed poll cycles, wrapping from 9 back to 0. It spaces out queries: the error code is
     * asked only when cycleCount % 3 is not 0 and the clean strength only on odd cycles, so cycle
     * 0 asks neither.
     */
    int cycleCount;

    public int skipCount;
    public int reservedF;
    public int reservedG;

    /**
     * Schedule values are filled in by poll steps 4 to 6. Bits 1, 2 and 4 of scheduleFlags record
     * which of those steps has been answered, so 7 means all three are known. onStart clears them
     * and cycleCount, so a schedule saved on another screen is read again, and waited for, when
     * this one comes back.
     */
    public int scheduleWeekday;
    public int scheduleHour;
    public int scheduleMinute;
    public int scheduleFlags;

    /**
     * Work mode from the device. isAutoCleaning, isChargingMode and isFullCharge test 0xc1, 0xc4
     * and 0xc5; the start value 0xc0 matches none of them. The charge and auto buttons also set it
     * locally until the next step-0 reply overwrites it.
     */
    private int cleanerMode = 0xc0;

    /**
     * Set from the step-3 reply (0xff true, 0xf0 false) and flipped by tool item 3 after it sends
     * the matching command.
     */
    public volatile boolean strongClean;
    private int lastMode;

    private TextView placeholderLabel;
    private Button buttons[] = null;
    SimpleDateFormat text = new SimpleDateFormat("hh:mm:ss");

    int savedWidth = 0;
    int savedHeight = 0;
    /**
     * Set by checkRecordState when the activity still believes it is recording but the device is
     * not. The next frame in onFrameData clears it and posts message 10 with that frame's size.
     */
    volatile boolean pendingRecordCheck;

    /**
     * Counts onProgressChanged calls since the last value sent; onStartTrackingTouch resets it so
     * each drag starts its count afresh.
     */
    private int seekTicks = 0;
    /**
     * True only inside syncSeekBars, so the progress it sets is not echoed back to the camera by
     * onProgressChanged.
     */
    boolean updatingSeekBars = false;
    /**
     * While above zero syncSeekBars leaves the resolution radios alone; onTick counts it down and
     * resyncs the controls when it reaches 0. onStart sets it to 0.
     */
    int resolutionCooldown = 0;

    private GestureDetector gestureDetector = new GestureDetector(this);
    private int lowFpsCount = 0;

    private P2PCamDevice camController;
    private SnapshotPathHelper snapshotHelper;

    /**
     * Per-window counters for the fps and bandwidth line; resetFrameStats clears bytesThisPeriod,
     * frameCount and statPeriods, while totalBytes keeps growing from onCreate for the running
     * total in megabytes.
     */
    private int bytesThisPeriod;
    private int frameCount;
    private int statPeriods;
    private int totalBytes;

    /**
     * Ticks since data last arrived. onTick adds one per call, and onFrameData and
     * addReceivedBytes reset it. The stall ladder in onTick acts at 8, 10, 15 and above 25.
     */
    private int stallCounter;
    /**
     * Set by the first frame longer than one byte and cleared in onStart; the resolution step of
     * the stall ladder fires only while it is still false.
     */
    private boolean gotFrame = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm:ss");

    private Thread decodeThread;
    /**
     * Gate for frame handling: onFrameData and handleFrameMessage do nothing while it is false.
     * onCreate, onStart and onResume set it; onPause, onStop and onDestroy clear it.
     */
    private volatile boolean running;

    /**
     * Raw bytes of the newest frame, kept only on the path without separate planes outside global
     * decoder mode 2; saveSnapshot writes it out directly when it is longer than 32 bytes.
     */
    private byte[] lastFrame = null;
    private int lastFrameLength = 0;
    private FrameRenderer frameRenderer;

    /**
     * Bitmap for the frame message path. frameWidth and frameHeight are shared with onFrameData,
     * which compares them with each incoming frame's size before updating the renderer.
     */
    Bitmap frameBitmap = null;
    int frameHeight = 0;
    int frameWidth = 0;
    /**
     * Mode argument of the latest onFrameData call. handleFrameMessage copies raw pixels into a
     * reused bitmap when it is 2 and decodes compressed bytes otherwise.
     */
    int decodeMode = 0;
    /**
     * Time of the last tap that did not toggle orientation; handleDoubleTap compares against it
     * and onStart resets it.
     */
    long lastTapTime = 0;
    private int pendingTotal = 0;

    /**
     * Link mode read in onStart. At the stall timeout camController.directLink is set to whether
     * it was 2.
     */
    int linkType = 0;

    /**
     * handleTalkTouch sets it on a successful press and scheduleStopTalk clears it; stopTalk acts
     * only when it is false.
     */
    volatile boolean talking = false;

    /**
     * When true and the screen is landscape at onStop, toggleOrientation is called to go back to
     * portrait. onStart clears it.
     */
    boolean forcedPortrait = false;
    
	/**
	 * Scheduled by onCreate on refreshTimer, first after 1 s and then every 1 s; onDestroy cancels
	 * the timer.
	 */
	TimerTask refreshTask = new RefreshTimerTask(this);
    private Timer refreshTimer;

    /**
     * Receives the numbered messages this class posts: 1, 4, 5 (MSG_LINK_LOST), 7, 8, 10, 12 and
     * 13.
     */
    Handler uiHandler = new UiHandler(this);
    
    int unusedTick = 0;
    
    /**
     * Cancel listener handed to ProgressDialog.show in showLoadingDialog, so cancelling the
     * loading dialog reaches it.
     */
    private DialogInterface.OnCancelListener cancelListener = new LoadingCancelListener(this);

    /**
     * Returns null while the screen is stopped, as instance is cleared then.
     */
    public static CamLiveActivity getInstance() {
        return instance;
    }

    /**
     * Levels 3 and 4 share one icon, and any other level leaves the image as it is. The icon
     * blinks while charging is true and level is below 4; otherwise any blink is cleared.
     * updateBatteryUi passes isFullCharge() as charging, so for example level 2 in mode 0xc5 shows
     * the 2-bar icon blinking.
     */
    private void updateBatteryIcon(int level, boolean charging) {
        switch (level) {
        case 1:
            chargeBatteryIcon.setImageResource(R.drawable.btn_charge_battery_1);
            break;
        case 2:
            chargeBatteryIcon.setImageResource(R.drawable.btn_charge_battery_2);
            break;
        case 3:
            chargeBatteryIcon.setImageResource(R.drawable.btn_charge_battery_3);
            break;
        case 4:
            chargeBatteryIcon.setImageResource(R.drawable.btn_charge_battery_3);
            break;
        default:
            break;
        }

        if (charging && level < 4) {
            startBlinkAnimation(chargeBatteryIcon);
        } else {
            chargeBatteryIcon.clearAnimation();
        }
    }

    /**
     * Fades from opaque to clear over 500 ms. It repeats forever and reverses each time, so one
     * full blink takes 1 s.
     */
    private void startBlinkAnimation(ImageButton target) {
        Animation blink = new AlphaAnimation(1.0F, 0.0F);
        blink.setDuration(500L);
        blink.setInterpolator(new LinearInterpolator());
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        target.setAnimation(blink);
    }

    /**
     * For each level the same four-way choice is made, in priority order full charge, charging
     * mode, auto cleaning, other. Full charge swaps the charge button for the charging layout;
     * charging mode only changes the charge image to its _1 form and leaves visibility as it was;
     * auto cleaning shows the pause image on the auto button. Level 4 reuses the level-3 charge
     * images, and any other level changes no button.
     */
    private void updateBatteryUi(int level) {
        Log.i("CamCleaner", "isCharging::" + Boolean.toString(isFullCharge()));
        updateBatteryIcon(level, isFullCharge());

        switch (level) {
        case 1:
            if (isFullCharge()) {
                chargeButton.setVisibility(View.GONE);
                chargingLayout.setVisibility(View.VISIBLE);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isChargingMode()) {
                chargeButton.setImageResource(R.drawable.btn_charge_level1_1);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isAutoCleaning()) {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level1_0);
                autoButton.setImageResource(R.drawable.btn_auto_pause);
            } else {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level1_0);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            }
            break;
        case 2:
            if (isFullCharge()) {
                chargeButton.setVisibility(View.GONE);
                chargingLayout.setVisibility(View.VISIBLE);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isChargingMode()) {
                chargeButton.setImageResource(R.drawable.btn_charge_level2_1);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isAutoCleaning()) {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level2_0);
                autoButton.setImageResource(R.drawable.btn_auto_pause);
            } else {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level2_0);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            }
            break;
        case 3:
            if (isFullCharge()) {
                chargeButton.setVisibility(View.GONE);
                chargingLayout.setVisibility(View.VISIBLE);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isChargingMode()) {
                chargeButton.setImageResource(R.drawable.btn_charge_level3_1);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isAutoCleaning()) {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level3_0);
                autoButton.setImageResource(R.drawable.btn_auto_pause);
            } else {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level3_0);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            }
            break;
        case 4:
            if (isFullCharge()) {
                chargeButton.setVisibility(View.GONE);
                chargingLayout.setVisibility(View.VISIBLE);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isChargingMode()) {
                chargeButton.setImageResource(R.drawable.btn_charge_level3_1);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            } else if (isAutoCleaning()) {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level3_0);
                autoButton.setImageResource(R.drawable.btn_auto_pause);
            } else {
                chargingLayout.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setImageResource(R.drawable.btn_charge_level3_0);
                autoButton.setImageResource(R.drawable.btn_auto_0);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Maps device error codes 1 to 14 to string resources and returns null for anything else,
     * including 0. pollCleanResponse passes a signed byte, so codes from 0x80 up arrive negative
     * and fall to the default.
     */
    private String getErrorText(int errorCode) {
        String errorText = null;

        switch (errorCode) {
        case 1:
            errorText = getString(R.string.str_cleaner_err1);
            break;
        case 2:
            errorText = getString(R.string.str_cleaner_err2);
            break;
        case 3:
            errorText = getString(R.string.str_cleaner_err3);
            break;
        case 4:
            errorText = getString(R.string.str_cleaner_err4);
            break;
        case 5:
            errorText = getString(R.string.str_cleaner_err5);
            break;
        case 6:
            errorText = getString(R.string.str_cleaner_err6);
            break;
        case 7:
            errorText = getString(R.string.str_cleaner_err7);
            break;
        case 8:
            errorText = getString(R.string.str_cleaner_err8);
            break;
        case 9:
            errorText = getString(R.string.str_cleaner_err9);
            break;
        case 10:
            errorText = getString(R.string.str_cleaner_err10);
            break;
        case 11:
            errorText = getString(R.string.str_cleaner_err11);
            break;
        case 12:
            errorText = getString(R.string.str_cleaner_err12);
            break;
        case 13:
            errorText = getString(R.string.str_cleaner_err13);
            break;
        case 14:
            errorText = getString(R.string.str_cleaner_err14);
            break;
        default:
            break;
        }
        return errorText;
    }

    /**
     * Only 0xff and 0xf0 change strongClean; any other value is logged and leaves it as it was.
     */
    private void handleCleanMode(int cleanMode) {
        switch (cleanMode) {
        case 0xff:
            strongClean = true;
            Log.i("CamCleaner", "清扫模式: 强力清扫");
            break;
        case 0xf0:
            strongClean = false;
            Log.i("CamCleaner", "清扫模式: 静音");
            break;
        default:
            Log.i("CamCleaner", String.format("清扫模式: %02x", cleanMode));
            break;
        }
    }

    /**
     * Insertion order fixes the positions onToolSelected switches on: 0 brightness, 1 contrast, 2
     * schedule, 3 clean strength.
     */
    private void addToolItems() {
        cleanerPopup.addItem(new ToolItem(this, getString(R.string.str_Brightness), R.drawable.btn_brt));
        cleanerPopup.addItem(new ToolItem(this, getString(R.string.str_Contrast), R.drawable.btn_cst));
        cleanerPopup.addItem(new ToolItem(this, getString(R.string.str_Schedule), R.drawable.btn_cleaner_schedule));
        cleanerPopup.addItem(new ToolItem(this, getString(R.string.str_CleanStrength), R.drawable.btn_powerful_cleaning));
    }

    /**
     * One step per 20 pixels, never fewer than 2. For example a 130-pixel swipe gives 6, and a
     * 25-pixel swipe gives 1, raised to 2.
     */
    int stepFromDistance(float distance) {
        int step = (int) (Math.abs(distance) / 20.0F);
        return step >= 2 ? step : 2;
    }

    /**
     * Decodes compressed image bytes at full size (inSampleSize 1). Returns null when decoding
     * fails or throws; the stream is closed in every case.
     */
    Bitmap decodeFrame(byte[] data) {
        InputStream stream = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inInputShareable = true;
            options.inPurgeable = true;

            stream = new ByteArrayInputStream(data);
            SoftReference<Bitmap> reference = new SoftReference<Bitmap>(BitmapFactory.decodeStream(stream, null, options));
            return reference.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 0x6a, 0x6b and 0x6c give 1, 2 and 3 bars and 0x7f gives 4; any other code keeps the previous
     * level but still redraws the battery controls.
     */
    void showBatteryLevel(int batteryCode) {
        Log.i("CamCleaner", String.format("BatteryShow %02x", batteryCode));
        switch (batteryCode) {
        case 0x6a:
            batteryLevel = 1;
            Log.i("CamCleaner", "1格电");
            break;
        case 0x6b:
            batteryLevel = 2;
            Log.i("CamCleaner", "2格电");
            break;
        case 0x6c:
            batteryLevel = 3;
            Log.i("CamCleaner", "3格电");
            break;
        case 0x7f:
            batteryLevel = 4;
            Log.i("CamCleaner", "充满电");
            break;
        default:
            break;
        }
        refreshBatteryUi();
    }

    /**
     * Reacts only to event 4 for this activity's device: media parameters are read again and
     * message 4 is posted.
     */
    public void onDeviceEvent(int deviceId, int event) {
        if (camController != null && camController.getDevHandle() == deviceId && event == 4) {
            camController.readMediaParams();
            
            Message message = Message.obtain();
            message.what = 4;
            uiHandler.sendMessage(message);
            
        }
    }

    /**
     * isTap is true from onSwipeGesture and false from onFling. A movement under 10 pixels on both
     * axes counts as a tap only when isTap is set, and then posts message 7; a fling is always
     * treated as a move. The larger axis picks the command and stepFromDistance its size: from
     * (100,200) to (300,230) deltaX is 200, so command 4 is sent with step 10.
     */
    void handleSwipe(int startX, int startY, int endX, int endY, boolean isTap) {
        int deltaX = Math.abs(startX - endX);
        int deltaY = Math.abs(startY - endY);

        if (deltaX >= 10 || deltaY >= 10 || !isTap) {
            if (chatButton.getVisibility() == View.VISIBLE && camController.isTalking()) {
                moveDetected = true;
                
                // During talk, a swipe posts message 13 after 1 s and the stop-talk message 8 after 1.5
                // s.
                Message moveResetMessage = Message.obtain();
                moveResetMessage.what = 13;
                uiHandler.sendMessageDelayed(moveResetMessage, 1000L);
                scheduleStopTalk();
            }

            // While moveDetected is set no command is sent; nothing in this method clears it.
            if (!moveDetected) {
                if (deltaX > deltaY) {
                    float ratio = deltaY / deltaX * 100;
                } else {
                    float ratio = deltaX / deltaY * 100;
                }

                // Leftward swipes send 5, rightward 4, upward 2 and downward 3.
                if (deltaX > deltaY) {
                    int step = stepFromDistance(deltaX);
                    if (startX > endX)
                        camController.sendPtzCmd(5, step);
                    else
                        camController.sendPtzCmd(4, step);
                } else {
                    int step = stepFromDistance(deltaY);
                    if (startY > endY)
                        camController.sendPtzCmd(2, step);
                    else
                        camController.sendPtzCmd(3, step);
                }
            }
        } else {
        	Message message = Message.obtain();
            message.what = 7;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Message arg1 and arg2 carry a frame size with the bytes in obj; both zero means only redraw.
     * Any message handled while running dismisses the loading dialog.
     */
    public void handleFrameMessage(Message message) {
    	if (!running) {
    		return;
    	}
    	
    	boolean newBitmap;
    	
    	if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (message.arg1 != 0 || message.arg2 != 0) {
            byte[] frameData = (byte[]) message.obj;
            lastFrameLength = frameData.length;

            // In decoder mode 2 the bytes are raw pixels: the ARGB_8888 bitmap is kept while the
            // size stays the same and rebuilt only when it changes, and copyPixelsFromBuffer needs
            // at least width times height times 4 bytes, so 640x480 needs 1,228,800.
            if (decodeMode == 2) {
                newBitmap = false;
                
                if (frameBitmap == null || message.arg1 != frameWidth || message.arg2 != frameHeight) {
                    if (frameBitmap != null) {
                        if (!frameBitmap.isRecycled()) {
                            frameBitmap.recycle();
                        }
                        frameBitmap = null;
                    }
                    
                    frameWidth = message.arg1;
                    frameHeight = message.arg2;
                    frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                    Log.d("CamLiveActivity", String.format("Create Bitmap %d x %d", frameWidth, frameHeight));
                    newBitmap = true;
                }
                
                ByteBuffer buffer = ByteBuffer.wrap(frameData);
                frameBitmap.copyPixelsFromBuffer(buffer);   
            } else {
            	// Other modes decode a fresh bitmap from compressed bytes every time, recycling
            	// the previous one first.
            	newBitmap = true;
                
                if (frameBitmap != null) {
                    if (!frameBitmap.isRecycled()) {
                        frameBitmap.recycle();
                    }
                    frameBitmap = null;
                }
                frameWidth = message.arg1;
                frameHeight = message.arg2;
                frameBitmap = decodeFrame(frameData);
            }
        	
            // The view is invalidated here only for a reused bitmap; a new bitmap or a failed
            // decode triggers no redraw from this branch.
            if (frameBitmap != null) {
            	if (newBitmap == false) {
                    liveView.invalidate();
                }
            } else {
                Log.d("CamLiveActivity", String.format("Decode Frame Error, FrmID %d, Len: %d", message.arg1, lastFrameLength));
            }
        } else {
            liveView.invalidate();
        }
    }

    /**
     * A press starts talking. While talking, live audio is muted and voiceOn
     * records that, so stopTalk can turn the audio back on. Any other action schedules the stop,
     * which also clears talking.
     */
    public void handleTalkTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!camController.setTalk(true)) {
                showToast(camController.getLastErrorText());
            } else {
                P2PCommSev serverService = P2PCommSev.getInstance();
                if (serverService != null) {
                    serverService.audioPlayback.setTalking(true);
                }
                talking = true;
                chatButton.setImageResource(R.drawable.btn_talk1);
            }

            if (camController.isLiveVideo()) {
                voiceButton.setImageResource(R.drawable.btn_voice_0);
                voiceOn = true;
                camController.setLiveMode(true, false);
            }
        } else {
            scheduleStopTalk();
        }
    }

    /**
     * Positions follow the order set in addToolItems.
     */
    @Override
    public void onToolSelected(ToolItem item, int position) {
        switch (position) {
        case 0: {
            showPanel(0);
            break;
        }
        case 1: {
            showPanel(1);
            break;
        }
        case 2: {
            Intent scheduleIntent = new Intent(this, CleanerScheduleActivity.class);
            // The schedule screen opens once all three schedule values are known, or after two
            // full poll cycles even if some are missing; otherwise a wait toast is shown.
            if (cycleCount < 2 && scheduleFlags != 7) {
                showToast(getString(R.string.str_wait_readschInfor));
                break;
            }
           
            Log.i("CamCleaner", String.format("预约参数：W:0x%02x, %02d:%02d", scheduleWeekday, scheduleHour, scheduleMinute));
            // The controller is read through the static instance, which onStart points at this
            // activity.
            scheduleIntent.putExtra("cam", CamLiveActivity.instance.camController.getCam());
            scheduleIntent.putExtra("m_nScheduleHour", scheduleHour);
            scheduleIntent.putExtra("m_nScheduleMin", scheduleMinute);
            scheduleIntent.putExtra("m_nScheduleDay", scheduleWeekday);
            startActivity(scheduleIntent);
            break;
        }
        case 3:
            // Sends 1 when strong cleaning is on and 2 when it is off, then flips strongClean
            // locally; the next step-3 reply may set it again.
            cleanerPopup.refreshItem(3);
            if (strongClean) {
                camController.setForceClean(1);
            } else {
                camController.setForceClean(2);
            }
            strongClean = !strongClean;
            break;
        default:
            break;
        }
    }

    void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Swipes on the GL view go through handleSwipe with taps allowed; the return value is always
     * false.
     */
    @Override
    public boolean onSwipeGesture(int startX, int startY, int endX, int endY) {
        handleSwipe(startX, startY, endX, endY, true);
        return false;
    }

    /**
     * Ignored unless running and the handle matches. Every call adds dataLength to the byte
     * counters, but only frames longer than one byte count as frames, set gotFrame and reach the
     * renderer. Always returns false.
     */
    public boolean onFrameData(int deviceId, int arg2, int frameType, int width, int height, 
    		int mode, byte[] frameData, int dataLength, byte[] uPlane, byte[] vPlane) 
            	throws IOException {
    	
    	if (running && camController != null && camController.getDevHandle() == deviceId) {
            bytesThisPeriod += dataLength;
            totalBytes += dataLength;
            decodeMode = mode;
            
            // Once any frame has been seen, even a one-byte frame keeps the stall counter at 0.
            if (gotFrame) {
                stallCounter = 0;
            }
            
            if (frameData.length > 1) {
                gotFrame = true;
                stallCounter = 0;
                // Posts the record check only once: pendingRecordCheck is cleared before message
                // 10 carries this frame's size.
                if (recording && pendingRecordCheck) {
                    pendingRecordCheck = false;
                    
                    Message message = Message.obtain();
                    message.what = 10;
                    message.arg1 = width;
                    message.arg2 = height;
                    uiHandler.sendMessage(message);
                }

                frameCount++;

                // The renderer learns a new size before the frame of that size is pushed.
                if (width != frameWidth || height != frameHeight) {
                    liveView.renderer.setFrameSize(width, height);
                    frameWidth = width;
                    frameHeight = height;
                }

                boolean frameReady = true;
                
            	// Three render paths exist. Separate planes are used when uPlane is non-empty.
            	// Encoded frames go to the renderer in decoder mode 2, and there the loading
            	// dialog waits until the renderer reports a frame ready. Otherwise the raw frame
            	// is kept as lastFrame for snapshots.
            	if (uPlane != null && uPlane.length > 0) {
                    liveView.renderer.pushYuvFrame(frameData, uPlane, vPlane);
                } else if (nvcP2PComm.m_nDecodeMode == 2) {
                    liveView.renderer.pushEncodedFrame(frameData, frameType, deviceId);
                    frameReady = liveView.renderer.isFrameReady();
                } else {
                    lastFrameLength = frameData.length;
                    lastFrame = frameData;
                    liveView.renderer.pushFrame(frameData);
                }
            	
                // Posts message 1, with no size and no data, while the loading dialog is up; in
                // global decoder mode 2 this waits until the renderer reports a frame ready.
                if (loadingDialog != null && frameReady) {

                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = 0;
                    message.arg2 = 0;
                    message.obj = null;
                    uiHandler.sendMessage(message);
                }
            }
        }
        return false;
    }

    /**
     * The last raw frame is preferred when it is longer than 32 bytes and is written out as-is.
     * Otherwise the renderer (decoder mode 2) or the device produces the file. With notifyUser set, a
     * successful save is added to the media database and shown in a toast. The method returns
     * false when nothing was saved.
     */
    boolean saveSnapshot(String filePath, boolean notifyUser) {
        boolean resultOK = true;

        if (lastFrame != null && lastFrame.length > 32) {
        	byte[] frameData = lastFrame;
        	if (notifyUser) {
        		StringBuffer infoBuff = new StringBuffer(256);
                infoBuff.append(getResources().getString(R.string.strinfo_SnapshotSave));
                
                if (snapshotHelper.saveJpeg(filePath, frameData, frameData.length, infoBuff, true)) {
                    BeanMediaRec mediaRec = new BeanMediaRec();
                    mediaRec.SetupNewImageSnapshotJPG(filePath, camController.getCam());
                    CamDbHelper.getInstance(this).addMediaRec(mediaRec);
                    showToast(infoBuff.toString());
                } else {
                    resultOK = false;
                }           	
        	} else {
        		resultOK = snapshotHelper.saveJpeg(filePath, frameData, frameData.length, null, true);
            }
        } else if (nvcP2PComm.m_nDecodeMode == 2 ? liveView.renderer.saveSnapshot(filePath)
                : camController != null ? camController.saveSnapshot(filePath) : false) {
        	// Reached when the renderer (global decoder mode 2) or the device saved the file;
        	// without a controller this branch is not taken and the result is false.
        	if (notifyUser) {
        		BeanMediaRec mediaRec = new BeanMediaRec();
                mediaRec.SetupNewImageSnapshotJPG(filePath, camController.getCam());
                CamDbHelper.getInstance(this).addMediaRec(mediaRec);
                showToast(getResources().getString(R.string.strinfo_SnapshotSave));
        	}
        } else {
            resultOK = false;
        }

        return resultOK;
    }

    /**
     * Stores the mode and redraws the battery and mode controls from it.
     */
    void updateCleanerMode(int mode) {
        Log.i("CamCleaner", String.format("UpdateCleanerModeShow.vlu:: %02x", mode));
        cleanerMode = mode;
        refreshBatteryUi();
    }

    /**
     * The status value is not read; any status for this device posts message 12. camController
     * must be set here.
     */
    public void onCamStatus(int handle, int status) {
        if (camController.getDevHandle() == handle) {
        	Message message = Message.obtain();
            message.what = 12;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * If the activity still thinks it is recording, it stops the device, clears both flags and
     * calls onClick(recordButton), which starts a fresh recording because camController.recording
     * is now false. A successful start then overwrites savedWidth and savedHeight with the current
     * frame size. pendingRecordCheck is cleared either way.
     */
    void restoreRecordState(Message message) {
        if (recording) {
            savedHeight = message.arg2;
            savedWidth = message.arg1;
            camController.stopRecord();
            camController.recording = false;
            recording = false;
            onClick(recordButton);
        }
        pendingRecordCheck = false;
    }

    boolean isAutoCleaning() {
        return cleanerMode == 0xc1;
    }

    /**
     * Toggles the requested panel and always hides the other: showPanel(0) twice shows and then
     * hides brightness, and any value other than 0 or 1 hides both.
     */
    void showPanel(int panel) {
        if (panel == 0 && !brightnessPanel.isShown()) {
            brightnessPanel.setVisibility(View.VISIBLE);
        } else {
            brightnessPanel.setVisibility(View.GONE);
        }

        if (panel == 1 && !contrastPanel.isShown()) {
            contrastPanel.setVisibility(View.VISIBLE);
        } else {
            contrastPanel.setVisibility(View.GONE);
        }
    }

    boolean isChargingMode() {
        return cleanerMode == 0xc4;
    }

    boolean isFullCharge() {
        return cleanerMode == 0xc5;
    }

    /**
     * resIndex is a radio button index, and out-of-range values return false. For HD and Full HD
     * devices, a group with only two buttons shifts the index by one, so 0 then selects 640x480.
     * Other devices map 0 to 640x480 and 1 to 160x120.
     */
    public boolean selectResolution(int resIndex) {
        int width = 0;
        int height = 0;
        boolean setOk = false;

        if (resIndex >= 0 && resIndex < resolutionGroup.getChildCount() && camController != null) {
            Log.d("CamLiveActivity", "SelectrVideoResultion :" + resIndex);

            if (camController.mediaType.ISHDDevice()) {
                // without the HD button the remaining buttons start at index 1
                if (resolutionGroup.getChildCount() == 2) {
                	resIndex++;
                }

                switch (resIndex) {
                case 0:
                    setOk = camController.setVideoEncode(1280, 720, 2);
                    break;
                case 1:
                    setOk = camController.setVideoEncode(640, 480, 1);
                    break;
                case 2:
                    // The lowest option changes only the resolution and sends no encode setting.
                    setOk = camController.setVideoResolution(320, 240);
                    break;
                default:
                    break;
                }
            } else if (camController.mediaType.ISFullHDDevice()) {
                if (resolutionGroup.getChildCount() == 2) {
                	resIndex++;
                }

                switch (resIndex) {
                case 0:
                    setOk = camController.setVideoEncode(1920, 1080, 2);
                    break;
                case 1:
                    setOk = camController.setVideoEncode(640, 480, 1);
                    break;
                case 2:
                    setOk = camController.setVideoResolution(320, 240);
                    break;
                default:
                    break;
                }
            } else {
                switch (resIndex) {
                case 0:
                    width = 640;
                    height = 480;
                    break;
                case 1:
                    width = 160;
                    height = 120;
                    break;
                }
                setOk = camController.setVideoResolution(width, height);
            }
        }

        return setOk;
    }

    void refreshBatteryUi() {
        updateBatteryUi(batteryLevel);
    }

    /**
     * Counts bytes that arrive without a frame and resets the stall counter, so data alone keeps
     * the stall ladder from advancing.
     */
    public void addReceivedBytes(int bytes) {
        bytesThisPeriod += bytes;
        totalBytes += bytes;
        stallCounter = 0;
    }

    // Handles the single-byte reply to the query sent for the current clean state step.
    public void pollCleanResponse() {
        camController.readUserDataBuf();

        if (camController.userDataBuff.datBuff.length > 0) {
            // A 0xee byte or a reply longer than one byte is treated as no answer: the step is
            // skipped, and steps 4 to 6 are skipped entirely when the schedule is already known.
            // waitTicks of 1 makes the next advanceCleanStep call only end the wait, moving
            // cleanState on once more if it is below 7, instead of sending a query.
            if (camController.userDataBuff.datBuff[0] == (byte) 0xee || camController.userDataBuff.datBuff.length > 1) {
                Log.i("CamCleaner", String.format("Invalid CleanResponse"));
                cleanState++;
                if (scheduleFlags == 7 && cleanState > 3) {
                    cleanState = 7;
                }
                waitTicks = 1;
                return;
            }
            // Each valid reply is read as the answer to the current step's query, moves to the
            // next step and sets waitTicks to 0 so the next query goes out on the next call.
            switch (cleanState) {
            case 0: {
                updateCleanerMode(camController.userDataBuff.datBuff[0] & 0xff);
                cleanState++;
                waitTicks = 0;
                break;
            }
            case 1:
                showBatteryLevel(camController.userDataBuff.datBuff[0] & 0xff);
                cleanState++;
                waitTicks = 0;
                break;
            case 2: {
                // Kept signed; 0 means no error and shows nothing.
                byte errorCode = camController.userDataBuff.datBuff[0];
                Log.i("CamCleaner", String.format("扫地机错误代码: %02x", (int) errorCode));
                if (errorCode != 0) {
                    showToast(getErrorText(errorCode));
                }
                cleanState++;
                waitTicks = 0;
                break;
            }
            case 3:
                handleCleanMode(camController.userDataBuff.datBuff[0] & 0xff);
                // With the schedule already known the cycle goes straight to its end at step 7.
                if (scheduleFlags == 7) {
                    cleanState = 7;
                } else {
                    cleanState++;
                }
                waitTicks = 0;
                break;
            case 4: {
                // Steps 4 to 6 store the raw signed byte without masking it with 0xff: the weekday,
                // hour and minute that advanceCleanStep queried at that step, each setting its own
                // bit in scheduleFlags: 1, 2 and then 4.
                scheduleWeekday = camController.userDataBuff.datBuff[0];
                Log.i("CamCleaner", "查询预约星期:m_nScheduleDay:"+scheduleWeekday);
                cleanState++;

                scheduleFlags |= 1;
                waitTicks = 0;
                break;
            }
            case 5: {
                scheduleHour = camController.userDataBuff.datBuff[0];
                Log.i("CamCleaner", "m_nScheduleHour"+scheduleHour);
                cleanState++;

                scheduleFlags |= 2;
                waitTicks = 0;
                break;
            }
            case 6: {
                scheduleMinute = camController.userDataBuff.datBuff[0];
                Log.i("CamCleaner", "m_nScheduleMin"+scheduleMinute);
                cleanState++;

                scheduleFlags |= 4;
                waitTicks = 0;
                break;
            }
            case 7:
                waitTicks = 0;
                break;
            // Any step above 7 is pulled back to 7.
            default:
                cleanState = 7;
            }
        } else {
            // Empty reply: nothing changes, and the running wait in advanceCleanStep keeps
            // counting down.
            Log.i("CamCleaner", String.format("NULL CleanResponse"));
        }
    }

    /**
     * Only the loss of this activity's device posts MSG_LINK_LOST.
     */
    public void onLinkLost(int handle) {
        if (camController != null && handle == camController.getDevHandle()) {
        	Message message = Message.obtain();
            message.what = MSG_LINK_LOST;
            uiHandler.sendMessage(message);
        }
    }

    // Sends the query for the current clean state step, skipping steps that are already known.
    void advanceCleanStep() {
        if (camController == null) {
            return;
        }
        // A step that gets no reply is abandoned: after a query sets 4, three calls just count
        // down and the fourth reaches 0 and moves cleanState on, so the next query goes out on the
        // fifth call. At step 7 the count runs out without moving.
        if (waitTicks > 0) {
            waitTicks--;
            if (waitTicks != 0 || cleanState >= 7) {
                return;
            }

            cleanState++;
            return;
        }

        switch (cleanState) {
        case 0:
            camController.queryWorkMode();
            waitTicks = 4;
            return;
        case 1:
            camController.queryBatteryLevel();
            waitTicks = 4;
            return;
        case 2:
            // Skipped steps fall through into the next case in the same call, so one call can pass
            // several steps; in cycle 0 neither error code nor strength is asked and the call goes
            // straight on to the schedule or to step 7.
            if (cycleCount % 3 != 0) {
                camController.queryErrorCode();
                waitTicks = 4;
                return;
            }
            cleanState++;
        case 3:
            if (cycleCount % 2 != 0) {
                camController.queryForceClean();
                waitTicks = 4;
                return;
            }
            cleanState++;
        case 4:
            // Each schedule part is queried until its bit is set in scheduleFlags. Once
            // scheduleFlags is 7, steps 4 to 6 are not queried again until onStart clears it.
            if ((scheduleFlags & 1) <= 0) {
                camController.queryReservedWeekday();
                waitTicks = 4;
                return;
            }
            cleanState++;
        case 5:
            if ((scheduleFlags & 2) <= 0) {
                camController.queryReservedHour();
                waitTicks = 4;
                return;
            }
            cleanState++;
        case 6:
            if ((scheduleFlags & 4) <= 0) {
                camController.queryReservedMinute();
                waitTicks = 4;
                return;
            }
            cleanState++;
        case 7:
            retryCount++;
            // Starting from 0, the condition first holds on the fourth call at step 7, which
            // resets retryCount, so each cycle idles for three calls before step 0 starts again.
            if (retryCount > 3 && retryCount <= 8 || retryCount > 10) {
                cycleCount++;
                if (cycleCount > 9) {
                    cycleCount = 0;
                }

                cleanState = 0;
                retryCount = 0;
            }

            waitTicks = 0;
            break;
        default:
            break;
        }
    }

    public void onStreamChanged(int handle) {
        if (camController != null && handle != camController.getDevHandle()) {
            return;
        }
    }

    /**
     * Needs an online controller and no dialog already shown; the dialog is indeterminate and
     * cancelable, with the camera name as its title.
     */
    void showLoadingDialog() {
        if (loadingDialog == null && camController != null && camController.isOnline()) {
            loadingDialog = ProgressDialog.show(this, camNameLabel.getText(), getString(R.string.str_live_loading), true, true,
                    cancelListener);
        }
    }

    /**
     * Landscape hides the control areas, and the metrics are re-read because the dimensions swap.
     */
    void updateOrientationLayout() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ctrlToolLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            liveDataLayout.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ctrlToolLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            liveDataLayout.setVisibility(View.VISIBLE);
        }

        readScreenMetrics();
    }

    /**
     * Requests portrait when in landscape, otherwise landscape.
     */
    void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Width and height come from the default display, so they follow the current orientation;
     * statusBarTop is the top of the window's visible frame.
     */
    void readScreenMetrics() {
        WindowManager windowManager = getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarTop = frame.top;
    }

    /**
     * Uses cleanerPopup and camController, so onCreate creates both first. The HD radio is hidden
     * only for a known controller that is not an HD H.264 device; with no controller the name is
     * blank and the zoom label and seek bars are left as they are.
     */
    void bindViews() {
        ctrlToolLayout = (FrameLayout) findViewById(R.id.rlCtrlTool);
        divider = findViewById(R.id.view);
        liveDataLayout = (LinearLayout) findViewById(R.id.llLiveDataShow);

        chargingLayout = (RelativeLayout) findViewById(R.id.rlChargingShow);
        chargeBatteryIcon = (ImageButton) findViewById(R.id.ibChargeBattery);
        chargingLayout.setOnClickListener(this);
        
        settingsButton = (ImageButton) findViewById(R.id.ibCleanerSettings);
        settingsButton.setOnClickListener(this);
        
        addToolItems();
        cleanerPopup.setListener(this);

        resolutionGroup = (RadioGroup) findViewById(R.id.rgResolutionCtrl);
        hdRadio = (RadioButton) findViewById(R.id.ibResoHD);

        if (camController != null && camController.mediaType.ISHDH264Device() != true) {
            hdRadio.setVisibility(View.GONE);
        }

        highRadio = (RadioButton) findViewById(R.id.ibResoHigh);
        lowRadio = (RadioButton) findViewById(R.id.ibResoLow);
        resolutionGroup.setOnCheckedChangeListener(new ResolutionCheckListener(this));

        autoButton = (ImageButton) findViewById(R.id.ibCleanerAuto);
        forwardArrow = (ImageView) findViewById(R.id.ibCleanerForward);
        backArrow = (ImageView) findViewById(R.id.ibCleanerback);
        rightArrow = (ImageView) findViewById(R.id.ibCleanerRight);
        leftArrow = (ImageView) findViewById(R.id.ibCleanerLeft);
        
        autoButton.setOnClickListener(this);
        forwardArrow.setOnTouchListener(this);
        backArrow.setOnTouchListener(this);
        leftArrow.setOnTouchListener(this);
        rightArrow.setOnTouchListener(this);
        
        snapshotButton = (ImageButton) findViewById(R.id.ibSnapshot);
        recordButton = (ImageButton) findViewById(R.id.ibRecord);
        
        voiceButton = (ImageButton) findViewById(R.id.ibSpk);
        talkButton = (ImageButton) findViewById(R.id.ibTalk);
        chargeButton = (ImageButton) findViewById(R.id.ibCharge);
        voiceButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        
        camNameLabel = (TextView) findViewById(R.id.lbMoveDetLevel);
        fpsLabel = (TextView) findViewById(R.id.lbLiveFps);
        liveView = (GLESMyCamView) findViewById(R.id.liveImgView);
        liveView.setOnClickListener(this);
        liveView.setLongClickable(true);

        camNameLabel.setVisibility(View.GONE);
        recordingRadio = (RadioButton) findViewById(R.id.rdRecing);
        recordingRadio.setVisibility(View.GONE);
        gestureDetector.setIsLongpressEnabled(true);

        cleanerToolLayout = (RelativeLayout) findViewById(R.id.rlCleanerTool);
        chatButton = (ImageView) findViewById(R.id.btnChat);
        
        chatButton.setOnTouchListener(new ChatTouchListener(this));

        chatButton.setVisibility(View.GONE);
        brightnessPanel = (LinearLayout) findViewById(R.id.layToolBrt);
        contrastPanel = (LinearLayout) findViewById(R.id.layToolCst);

        brightnessPanel.setVisibility(View.GONE);
        contrastPanel.setVisibility(View.GONE);

        brightnessBar = (SeekBar) findViewById(R.id.sekLiveBrt);
        contrastBar = (SeekBar) findViewById(R.id.sekLiveCst);

        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        
        WindowManager windowManager = getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        
        liveView.swipeListener = this;
        liveView.setBackGrdColor(0xff000000);

        if (camController != null) {
            camNameLabel.setText(camController.getCamName());
            camController.initLiveView();
        } else {
            camNameLabel.setText("");
        }

        fpsLabel.setText("");
        updateZoomLabel();
        syncSeekBars();
    }

    /**
     * Acts only after scheduleStopTalk has cleared talking.
     */
    void stopTalk() {
        if (!talking) {
            if (camController.isTalking()) {
                camController.setTalk(false);
            }

            P2PCommSev serverService = P2PCommSev.getInstance();
            if (serverService != null) {
                serverService.audioPlayback.setTalking(false);
            }

            chatButton.setImageResource(R.drawable.btn_talk0);

            if (voiceOn) {
                voiceButton.setImageResource(R.drawable.btn_voice_1);
                camController.setLiveMode(true, true);
                voiceOn = false;
            }
        }
    }

    /**
     * talking is cleared at once and message 8, the stop-talk message, is posted 1.5 s later. If a
     * new press sets talking again in between, stopTalk leaves the talk running.
     */
    void scheduleStopTalk() {
        talking = false;
        
        Message message = Message.obtain();
        message.what = 8;
        uiHandler.sendMessageDelayed(message, 1500L);
    }

    /**
     * Clears the activity flag even without a controller.
     */
    void stopRecording() {
        recording = false;
        if (camController != null) {
            camController.stopRecord();
        }
    }

    @Override
    public void onClick(View view) {
        // Reads the IR LED configuration before the popup is shown.
        if (view == settingsButton) {
            camController.readIrLedConfig();
            cleanerPopup.show(view);
        } else if (view == liveView) {
            if (hideCountdown == 0) {
                hideCountdown = 10;
            } else {
                hideCountdown = 0;
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
            }
        } else if (view == chargeButton) {
            // The charge and auto buttons send the same toggle either way and set the new mode
            // locally: leaving a mode goes to 0xc0, entering it to 0xc4 or 0xc1. waitTicks of 4
            // keeps the poll from sending a query for four calls, and if no reply arrives
            // meanwhile the current step is skipped.
            if (isChargingMode()) {
            	camController.toggleCharging();
            	cleanerMode = 0xc0;
            } else {
            	camController.toggleCharging();
            	cleanerMode = 0xc4;
            }
            updateBatteryUi(batteryLevel);
            waitTicks = 4;
        } else if (view == autoButton) {
            if (isAutoCleaning()) {
            	camController.toggleAutoClean();
            	cleanerMode = 0xc0;
            } else {
            	camController.toggleAutoClean();
            	cleanerMode = 0xc1;
            }
            updateBatteryUi(batteryLevel);
            waitTicks = 4;
        } else if (view == voiceButton) {
            // The second setLiveMode argument is the opposite of isLiveVideo's current answer;
            // refreshButtons then redraws the voice image from the new state.
            if (camController.isLiveVideo()) {
                camController.setLiveMode(true, false);
            } else {
                camController.setLiveMode(true, true);
            }
            hideCountdown = 10;
            refreshButtons();
        } else if (view == talkButton) {
            // Hiding the chat button ends any talk and resets talk playback; showing it only
            // reveals the button, and talk starts from a press on it.
            if (chatButton.getVisibility() == View.VISIBLE) {
                if (camController.isTalking()) {
                    camController.setTalk(false);
                }

                P2PCommSev serverService = P2PCommSev.getInstance();
                if (serverService != null) {
                    serverService.audioPlayback.setTalking(false);
                }

                chatButton.setImageResource(R.drawable.btn_talk0);
                chatButton.setVisibility(View.GONE);
            } else {
                chatButton.setVisibility(View.VISIBLE);
            }
            hideCountdown = 10;
            refreshButtons();
        } else if (view == snapshotButton) {
            if (snapshotHelper.isStorageReady() && camController != null) {
                String snapshotPath = snapshotHelper.getSnapshotPath(camController.getUid());
                saveSnapshot(snapshotPath, true);
                hideCountdown = 10;
            }
        } else if (view == recordButton) {
            if (camController == null) {
                return;
            }

            hideCountdown = 10;

            if (camController.recording) {
                stopRecording();
                showToast(getResources().getString(R.string.strinfo_RecStop));
            } else {
                // The record thumbnail uses the record path plus ".jpg" and is saved without a
                // toast; the start frame size is stored in savedWidth and savedHeight and the
                // recording is added to the media database. Nothing is shown when startRecord
                // fails.
                String recordBasePath = snapshotHelper.getRecordPath(camController.getUid());
                String snapshotPath = recordBasePath + ".jpg";
                if (camController.startRecord(recordBasePath)) {
                    savedWidth = frameWidth;
                    savedHeight = frameHeight;
                    BeanMediaRec mediaRec = new BeanMediaRec();
                    mediaRec.SetupNewRecordAsf(recordBasePath, camController.getCam());
                    CamDbHelper.getInstance(this).addMediaRec(mediaRec);
                    saveSnapshot(snapshotPath, false);
                    showToast(getResources().getString(R.string.strinfo_RecStart));
                }
            }
            refreshButtons();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Any exception from the rotation update is caught and dropped.
        try {
            super.onConfigurationChanged(configuration);
            updateOrientationLayout();
        } catch (Exception e) {
            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so the title bar can still be
        // removed here.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cam_live);
        snapshotHelper = new SnapshotPathHelper(this);
        // The "cam" extra is required; an ID of 0 leaves camController null, which the
        // null-checking methods below handle.
        BeanCam beanCam = (BeanCam) getIntent().getSerializableExtra("cam");
        
        if (beanCam.getID() == 0) {
            camController = null;
        } else {
            camController = AppContextHolder.getInstance().getCam(beanCam.getID());
        }
        
        if (camController != null) {
        	camController.reqAlarmConfig();
            camController.readAlarmValue();
            camController.readMediaParams();
            snapshotHelper.createCamDir(camController.getUid());
        }
        
        waitTicks = 0;
        recording = false;
        totalBytes = 0;

        cleanerPopup = new ToolPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bindViews();
        
        refreshTimer = new Timer(true);
        refreshTimer.schedule(refreshTask, 1000L, 1000L);
        stallCounter = 0;
        if (camController != null) {
            // The GL renderer is told to expect JPEG for any device that is not HD H.264.
            liveView.renderer.useJpeg = !camController.mediaType.ISHDH264Device();
        }
        frameRenderer = new FrameRenderer();

        running = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Saves a logo snapshot before the GL renderer is released, since saveSnapshot may ask
     * liveView.renderer for the image in decoder mode 2. On success the camera reloads its
     * thumbnail and the controller is passed to the camera list's postDelayedCam with 2500.
     */
    @Override
    protected void onDestroy() {
        running = false;
        resumed = false;
        refreshTimer.cancel();

        // Waits at most 1 s for the decode thread.
        if (decodeThread != null) {
            try {
                decodeThread.join(1000L);
            } catch (Exception e) {
            }
            decodeThread = null;
        }

        frameRenderer.release();

        if (snapshotHelper.isStorageReady() && camController != null) {
            String snapshotPath = snapshotHelper.getLogoPath(camController.getUid());
            boolean fileSaved = saveSnapshot(snapshotPath, false);
            if (fileSaved) {
                Log.d("GLESSnapshotMaker", "m_Cam.UpdateCameraLogo");
                camController.loadThumbnail(snapshotPath);
                CamListActivity activity = CamListActivity.getInstance();
                if (activity != null) {
                    activity.postDelayedCam(2500, camController);
                }
            }
        }

        liveView.renderer.release();
        frameBitmap = null;
        instance = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        handleSwipe((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), false);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the loading dialog is up finishes the activity at once; otherwise normal back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog != null) {
                exitActivity();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * Frames stop being handled and onTick does nothing until onResume; the timer itself keeps
     * running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        resumed = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (camController == null || updatingSeekBars) {
            return;
        }
        hideCountdown = 10;
        // only every sixth change is sent to the camera while dragging
        if (seekTicks < 5) {
            seekTicks++;
            return;
        }
        seekTicks = 0;
        if (seekBar == brightnessBar) {
            camController.setBrightness(progress);
        } else if (seekBar == contrastBar) {
            camController.setContrast(progress);
        }
    }

    /**
     * Frame statistics restart so the first fps figure covers only time after resuming, and
     * checkRecordState notes whether a recording ended while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetFrameStats();
        checkRecordState();
        updateOrientationLayout();
        // Orientation is handed back to the system after a forced change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (camController != null) {
            camController.readAlarmValue();
        }
        running = true;
        resumed = true;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        // During talk a tap only schedules the stop; otherwise it feeds double-tap detection and
        // toggles hideCountdown like a click on the live view.
        if (chatButton.getVisibility() == View.VISIBLE && camController.isTalking()) {
            scheduleStopTalk();
        } else {
            handleDoubleTap();
        	if (hideCountdown == 0) {
                hideCountdown = 10;
            } else {
                hideCountdown = 0;
                brightnessPanel.setVisibility(View.GONE);
                contrastPanel.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Poll state starts over: waitTicks is cleared and advanceCleanStep is called once straight
     * away, so the first query goes out before the timer's first tick. The decoder work mode is
     * set to 1 for this device.
     */
    @Override
    protected void onStart() {
        super.onStart();
        System.gc();
        forcedPortrait = false;
        frameBitmap = null;
        instance = this;
        stallCounter = 0;
        lastTapTime = 0;
        updateOrientationLayout();
        waitTicks = 0;
        if (camController != null) {
            linkType = camController.getLinkMode();
        }
        resolutionCooldown = 0;
        running = true;
        resumed = true;
        gotFrame = false;
        scheduleFlags = 0;
        cycleCount = 0;
        refreshButtons();
        if (camController != null) {
            nvcP2PComm.setP2PDecoderWorkMode(1, camController.getDevHandle());
        }
        showLoadingDialog();
        advanceCleanStep();
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        seekTicks = 0;
        hideCountdown = 10;
    }

    /**
     * Recording is stopped and the GL renderer released on every stop, not only on destroy.
     */
    @Override
    protected void onStop() {
        running = false;
        resumed = false;
        stopRecording();
        liveView.renderer.release();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (forcedPortrait && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleOrientation();
            forcedPortrait = false;
        }

        System.gc();
        instance = null;
        super.onStop();
    }

    /**
     * Sends the final position when a drag ends, so a value skipped by the throttle in
     * onProgressChanged is still applied.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (camController == null) {
            return;
        }
        hideCountdown = 10;
        if (seekBar == brightnessBar) {
            camController.setBrightness(seekBar.getProgress());
        } else if (seekBar == contrastBar) {
            camController.setContrast(seekBar.getProgress());
        }
    }

    /**
     * Every press sends that arrow's command, and every release sends stopMove. Returns
     * false so the touch is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch is also fed to gestureDetector, so arrow touches can reach onFling and
        // onSingleTapUp.
        gestureDetector.onTouchEvent(event);

        if (view == forwardArrow) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camController.moveForward();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                camController.stopMove();
            }
        } else if (view == backArrow) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camController.moveBack();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                camController.stopMove();
            }
        } else if (view == leftArrow) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camController.moveLeft();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                camController.stopMove();
            }
        } else if (view == rightArrow) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                camController.moveRight();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                camController.stopMove();
            }
        }
        return false;
    }

    /**
     * Only HD H.264 devices are switched, to 320x240 with encode argument 4; other devices return
     * false.
     */
    boolean setLowerResolution() {
        boolean result = false;
        if (camController.mediaType.ISHDH264Device()) {
            Log.d("CamLiveActivity", "--->SetVideoResluLower");
            result = camController.setVideoEncode(320, 240, 4);
        }
        return result;
    }

    /**
     * Each image follows state read back from the controller and the chat button rather than a
     * cached flag.
     */
    void refreshButtons() {
        if (camController == null) {
            return;
        }

        if (!camController.isLiveVideo()) {
            voiceButton.setImageResource(R.drawable.btn_voice_0);
        } else {
            voiceButton.setImageResource(R.drawable.btn_voice_1);
        }

        if (chatButton.getVisibility() == View.GONE) {
            talkButton.setImageResource(R.drawable.btn_talk_0);
        } else {
            talkButton.setImageResource(R.drawable.btn_talk_1);
        }

        if (camController.recording) {
            recordButton.setImageResource(R.drawable.btn_record_1);
        } else {
            recordButton.setImageResource(R.drawable.btn_record_0);
        }
    }

    /**
     * Example: a camera named Cam at scale 1.5 reads "Cam   X 1.50"; at 1.0 or less only the name
     * shows.
     */
    void updateZoomLabel() {
        if (camController == null) {
            return;
        }
        float scaleRate = liveView.getCurrScaleRate();
        if (scaleRate > 1.0f) {
            camNameLabel.setText(String.format("%s   X %.2f", camController.getCamName(), scaleRate));
        } else {
            camNameLabel.setText(camController.getCamName());
        }
    }

    /**
     * Radio choice by frame width: HD devices pick HD at 1280 or more, high at exactly 640 and low
     * otherwise; Full HD devices use 1920 instead; other devices pick high from 320 up. Brightness
     * and contrast outside 0 to 100 leave their bars unchanged. The finally block clears
     * updatingSeekBars even if a step throws.
     */
    public void syncSeekBars() {
        if (camController == null) {
            return;
        }

        updatingSeekBars = true;

        try {
            if (resolutionCooldown == 0) {
                if (camController.mediaType.ISHDDevice()) {
                    if (camController.mediaType.vdFrame_Width >= 1280) {
                        hdRadio.setChecked(true);
                    } else if (camController.mediaType.vdFrame_Width == 640) {
                        highRadio.setChecked(true);
                    } else {
                        lowRadio.setChecked(true);
                    }
                } else if (camController.mediaType.ISFullHDDevice()) {
                    if (camController.mediaType.vdFrame_Width >= 1920) {
                        hdRadio.setChecked(true);
                    } else if (camController.mediaType.vdFrame_Width == 640) {
                        highRadio.setChecked(true);
                    } else {
                        lowRadio.setChecked(true);
                    }
                } else if (camController.mediaType.vdFrame_Width >= 320) {
                    highRadio.setChecked(true);
                } else {
                    lowRadio.setChecked(true);
                }
            }

            if (camController.mediaType.vdFrame_Brightness >= 0 && camController.mediaType.vdFrame_Brightness <= 100) {
                brightnessBar.setProgress(camController.mediaType.vdFrame_Brightness);
            }

            if (camController.mediaType.vdFrame_Contrast >= 0 && camController.mediaType.vdFrame_Contrast <= 100) {
                contrastBar.setProgress(camController.mediaType.vdFrame_Contrast);
            }
        } finally {
            updatingSeekBars = false;
        }
    }

    public void resetFrameStats() {
        bytesThisPeriod = 0;
        frameCount = 0;
        statPeriods = 0;
    }

    void exitActivity() {
        finish();
    }

    /**
     * Does nothing until resumed. Each call advances the poll one step and counts one statistics
     * window and one stall tick.
     */
    public void onTick() {
        if (!resumed) {
            return;
        }

        advanceCleanStep();
        statPeriods++;
        stallCounter++;

        // The ladder only climbs while no data arrives, since data resets stallCounter. At 8 and
        // 10, with no frame seen since onStart, a lower resolution is requested (index 2 on HD
        // H.264 devices, 1 otherwise); at 15 the link switches to relay; above 25 the dialog is
        // closed, a timeout toast shown, the connection closed and the activity finished.
        if ((stallCounter == 8 || stallCounter == 10) && !gotFrame) {
            Log.d("CamLiveActivity", "DEVP2P Switch To Lowbaund!");
            if (camController.mediaType.ISHDH264Device()) {
                selectResolution(2);
            } else {
                selectResolution(1);
            }
        } else if (stallCounter == 15) {
            camController.switchToRelayLink();
            Log.d("CamLiveActivity", "DEVP2P Switch Link Mode To Relay!");
        } else if (stallCounter > 25) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            showToast(getString(R.string.stralm_network_timeout));
            camController.directLink = linkType == 2;
            camController.closeConnection();
            stallCounter = 0;
            finish();
            return;
        }

        if (resolutionCooldown > 0) {
            resolutionCooldown--;
            if (resolutionCooldown == 0) {
                syncSeekBars();
            }
        }

        // Stats cover three calls: with 45 frames and 307,200 bytes, bandwidth is 300 KB, avgFps
        // 15 and avgBandwidth 100 KB per call, and setPlayFps receives (int)(1 + 15) = 16. totalMB
        // divides the running byte total by 1,048,576.
        if (statPeriods > 2) {
            int bandwidth = bytesThisPeriod / 1024;
            float avgFps = (float) frameCount / (float) statPeriods;
            float avgBandwidth = (float) bandwidth / (float) statPeriods;
            
            resetFrameStats();
            float totalMB = totalBytes / 1.048576E06F;
            
            if (camController != null) {
                camController.setPlayFps((int) (1.0F + avgFps));
                if (avgFps < 10 && camController.mediaType.ISHDH264Device()) {
                    // Three low-fps windows in a row on an HD H.264 device lead to the resolution
                    // check; any window at 10 fps or more starts the count over.
                    lowFpsCount++;
                    if (lowFpsCount > 2) {
                        lowFpsCount = 0;
                        if (resolutionGroup.getCheckedRadioButtonId() == resolutionGroup.getChildCount()) {
                            setLowerResolution();
                        }
                    }
                } else {
                    lowFpsCount = 0;
                }
            }

            fpsLabel.setText(String.format(getResources().getString(R.string.strinfo_PlayFpsInfor), 
            		avgFps, avgBandwidth, totalMB));
        }

        updateZoomLabel();
        updateRecordTimer();

        // hideCountdown pauses while the chat button is visible.
        if (hideCountdown > 0 && chatButton.getVisibility() != View.VISIBLE) {
            hideCountdown--;
        }
    }

    /**
     * Two calls within 400 ms toggle orientation. lastTapTime is not moved on a toggle, so another
     * call still within 400 ms of the stored tap toggles again.
     */
    boolean handleDoubleTap() {
        long tapTime = System.currentTimeMillis();

        if (tapTime - lastTapTime < 400) {
            toggleOrientation();
        } else {
            lastTapTime = tapTime;
        }
        return false;
    }

    /**
     * Elapsed time is measured from the first call that saw the device recording. Example: 3725 s
     * gives 1 h with 125 s left, so 2 min and 5 s, shown as 01:02:05.
     */
    public void updateRecordTimer() {
        if (camController != null && camController.recording) {
            long hours;
            if (!recording) {
                recording = true;
                recordStartTime = new Date();
            }

            long totalSeconds = (new Date().getTime() - recordStartTime.getTime()) / 1000L;
            hours = totalSeconds / 3600L;
            long secsLeft = totalSeconds % 3600L;
            long mins = secsLeft / 60L;
            long secs = secsLeft % 60L;
            recordingRadio.setText(String.format("%02d:%02d:%02d", hours, mins, secs));
        }
    }

    /**
     * Three cases: the activity thinks it is recording but the device is not, which arms
     * pendingRecordCheck for the next frame; the device is recording, which shows the timer; or
     * neither, which hides it and clears the flag.
     */
    public void checkRecordState() {
        if (camController == null) {
            return;
        }
        if (recording && !camController.isRecording()) {
            pendingRecordCheck = true;
        } else if (camController.recording) {
            recordingRadio.setVisibility(View.VISIBLE);
            updateRecordTimer();
        } else {
            recordingRadio.setVisibility(View.GONE);
            recording = false;
        }
    }
}
