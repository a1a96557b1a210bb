/*
 * Shows and edits a camera's alarm settings: motion and sound sensitivity, alarm interval, PIR,
 * 433M and gas sensors, warning tone, OSD, push messages and an alarm time window. onCreate
 * resolves the P2PCamDevice from the BeanCam passed in the intent. initViews then binds the
 * widgets, asks the device for its alarm config and fills the screen through refreshViews. Spinner
 * positions and the 96-bit quarter-hour schedule are converted to and from alarmConfig values by
 * paired helpers (moveDetLevelToIndex with getMoveDetLevel, and loadScheduleTimes with
 * applySchedule), which share startHour..endMinute and scheduleValid with the time picker. OK runs
 * saveSettings and closes the screen only when the device accepts the values, while getInstance
 * exposes the live activity so device-change events can be posted to messageHandler.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.EsnCheckBoxListener;
import com.zenvonia.p2pComm.FeatureConfig;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CamDbHelper;
import com.zenvonia.p2pComm.tools.CamTimePickerDialog;


public class CamCfgAlarmActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, EsnCheckBoxListener {
    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null before the
     * screen is built and after it is destroyed.
     */
    static CamCfgAlarmActivity instance = null;
    private String[] ioLabels;
    private ArrayAdapter ioLabelAdapter;
    private ArrayAdapter moveDetAdapter = null;
    private String[] levelLabels;
    private ArrayAdapter voiceAdapter = null;
    private String[] channelLabels;
    private Button m_BtnStartTiming;
    private Button m_BtnEndTiming;
    /**
     * Current schedule bounds in 24-hour time, filled by loadScheduleTimes, shown by
     * updateTimingButtons and read by applySchedule.
     */
    int startHour;
    int endHour;
    int startMinute;
    int endMinute;
    /**
     * True when the picker was opened for the start bound, false for the end bound; set by
     * showTimePicker.
     */
    boolean editingStart;
    private EsnCheckBox schCheck;
    /**
     * Result of the last loadScheduleTimes; applySchedule writes nothing while it is false.
     */
    protected boolean scheduleValid;
    private Button okButton = null;
    private Button cancelButton = null;
    private LinearLayout moveDetLayout = null;
    private LinearLayout voiceLayout = null;
    private LinearLayout pirLayout = null;
    private LinearLayout alm433Layout = null;
    private LinearLayout gasLayout = null;
    private LinearLayout ptzLayout = null;
    private LinearLayout pushLayout;
    private LinearLayout osdLayout = null;
    private LinearLayout recvAlmMsgLayout = null;
    private LinearLayout timingAlmLayout;
    private Spinner moveDetSpinner = null;
    private Spinner channelSpinner = null;
    private Spinner voiceLevelSpinner;
    private EditText intervalEdit = null;
    private EsnCheckBox pirCheck;
    private EsnCheckBox alm433Check;
    private EsnCheckBox gasCheck;
    private EsnCheckBox warnToneCheck;
    private EsnCheckBox osdCheck;
    private EsnCheckBox recvMsgCheck;
    private BeanCam camera = null;
    private P2PCamDevice device = null;
    private Handler messageHandler = new AlarmConfigHandler(this);

    public static CamCfgAlarmActivity getInstance() {
        return instance;
    }

    /**
     * Ignores events when there is no device or the handle belongs to another device; for its own
     * device it posts what=1 to messageHandler instead of touching views here.
     */
    public void onDeviceChanged(int handle) {
        if (device != null && handle == device.getDevHandle()) {
            Message msg = Message.obtain();
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Opens the picker at the current value of the chosen bound and records in editingStart which
     * bound it was opened for.
     */
    private void showTimePicker(boolean forStart) {
        int hour = forStart ? startHour : endHour;
        int minute = forStart ? startMinute : endMinute;
        editingStart = forStart;
        CamTimePickerDialog timePickerDialog = new CamTimePickerDialog(this, new AlarmTimeSetListener(this), hour, minute, true);
        timePickerDialog.show();
    }

    private void updateTimingButtons() {
        // Hours and minutes are zero-padded, e.g. startHour 8 and startMinute 5 render as 08:05
        // after the localized label.
        m_BtnStartTiming.setText(String.format("%s %02d:%02d", getString(R.string.str_StartTime), startHour, startMinute));
        m_BtnEndTiming.setText(String.format("%s %02d:%02d", getString(R.string.str_EndTime), endHour, endMinute));
    }

    // Each bit of SchData0_0..SchData0_2 marks one 15-minute slot of the day.
    private void loadScheduleTimes() {
        // All four bounds are reset first, so an empty schedule decodes to 00:00 for both.
        startHour = 0;
        startMinute = 0;
        endHour = 0;
        endMinute = 0;
        // Only table 0 is decoded; applySchedule writes the same bits into all seven tables.
        int[] schVal = new int[]{this.device.alarmConfig.SchData0_0, this.device.alarmConfig.SchData0_1, this.device.alarmConfig.SchData0_2};
        int edgeCount = 0;
        int slot = 0;
        boolean endValueFound = false;
        boolean startValueFound = false;
        boolean inRun = false;
        int ii = 0;
        while (ii < 3) {
            int i = 0;
            while (i < 32) {
                // slot is the 1-based slot number across all 96 bits (3 words x 32 bits). Slot n
                // starts at (n-1)*15 minutes.
                slot++;
                int amask = 1 << i;
                if ((schVal[ii] & amask) != 0) {
                    if (!inRun) {
                        // A run that starts at slot 1 (midnight) is not taken as the start, so in
                        // a midnight-wrapping schedule the later run supplies it: with bits 0..23
                        // and 88..95 set, slot 89 gives 89*15-15 = 1320 minutes, which is 22:00.
                        if (!startValueFound && slot > 1) {
                            // Example: slot 33 (bit 0 of SchData0_1) gives 33*15-15 = 480 minutes,
                            // so startHour 8 and startMinute 0.
                            int schval = slot * 15;
                            if (schval > 0) {
                                schval -= 15;
                            }
                            startHour = schval / 60;
                            startMinute = schval % 60;
                            startValueFound = true;
                        }
                        // Counts each run start, including one at slot 1 that set no start time.
                        edgeCount++;
                    }
                    inRun = true;
                } else {
                    if (inRun) {
                        edgeCount++;
                        // The end is the first clear slot after the first run: with bits 32..71
                        // set, slot 73 gives 73*15-15 = 1080 minutes, which is 18:00; later runs
                        // only raise edgeCount.
                        if (!endValueFound) {
                            int schval = slot * 15;
                            if (schval > 0) {
                                schval -= 15;
                            }
                            endHour = schval / 60;
                            endMinute = schval % 60;
                            endValueFound = true;
                        }
                    }
                    inRun = false;
                }
                i++;
            }
            ii++;
        }
        // A run still open after slot 96 with no end found reaches the end of the day, which is
        // shown as 23:59.
        if (endHour == 0 && endMinute == 0 && inRun && !endValueFound) {
            endHour = 23;
            endMinute = 59;
        }
        // edgeCount counts run starts plus run ends. One open run is 1, one closed run is 2, and a
        // midnight-wrapping range (bits 0..23 and 88..95) is 3. An empty schedule or more than one
        // separate run falls outside 1..3 and is invalid.
        this.scheduleValid = edgeCount > 0 && edgeCount < 4;
    }

    /**
     * Maps spinner positions 0..3 to levels 0, 3, 6 and 7; any other position, such as -1 when
     * nothing is selected, is returned unchanged.
     */
    private int getVoiceDetLevel() {
        switch (voiceLevelSpinner.getSelectedItemPosition()) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 6;
            case 3:
                return 7;
            default:
                return voiceLevelSpinner.getSelectedItemPosition();
        }
    }

    private void updateTimingLayout() {
        if (this.schCheck.isChecked()) {
            this.timingAlmLayout.setVisibility(View.VISIBLE);
        } else {
            this.timingAlmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inverse of getMoveDetLevel: level 0 maps to the last label (index 3 with four labels), 3–4
     * to index 1, 5–7 to index 2, and 1, 2, 8 or more and negatives to index 0.
     */
    int moveDetLevelToIndex(int level) {
        if (level == 0) {
            return this.levelLabels.length - 1;
        }
        if (level >= 3) {
            if (level < 5) {
                return 1;
            }
            if (level < 8) {
                return 2;
            }
        }
        return 0;
    }

    void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCheckedChanged(EsnCheckBox chk) {
        if (this.schCheck == chk) {
            if (chk.isChecked()) {
                // Ticking only sets AlarmSCH to 1; unticking hides the window controls but leaves
                // AlarmSCH as it was, and saveSettings passes the checkbox state to setAlarmParams
                // separately.
                this.device.alarmConfig.AlarmSCH = 1;
                this.timingAlmLayout.setVisibility(View.VISIBLE);
            } else {
                this.timingAlmLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Expects levelLabels and ioLabels to be set already, as onCreate does, because they are
     * passed straight to the adapters; every widget refreshViews writes into is bound before the
     * device branch at the end.
     */
    void initViews() {
        this.okButton = (Button) findViewById(R.id.btnOK);
        this.cancelButton = (Button) findViewById(R.id.btnCancel);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.moveDetSpinner = (Spinner) findViewById(R.id.selSSID);
        this.moveDetAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.levelLabels);
        this.moveDetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.moveDetSpinner.setAdapter(this.moveDetAdapter);
        this.moveDetSpinner.setOnItemSelectedListener(this);
        this.moveDetLayout = (LinearLayout) findViewById(R.id.layMoveDet);
        this.pirLayout = (LinearLayout) findViewById(R.id.layAlmPIRCfg);
        this.alm433Layout = (LinearLayout) findViewById(R.id.layAlm433M);
        this.voiceLayout = (LinearLayout) findViewById(R.id.layAlmVoice);
        this.recvAlmMsgLayout = (LinearLayout) findViewById(R.id.layRecvAlmMsg);
        this.timingAlmLayout = (LinearLayout) findViewById(R.id.layTimingAlmShow);
        this.osdLayout = (LinearLayout) findViewById(R.id.layOSD);
        this.gasLayout = (LinearLayout) findViewById(R.id.layAlmGas);
        this.pushLayout = (LinearLayout) findViewById(R.id.layPush);
        this.ptzLayout = (LinearLayout) findViewById(R.id.layPtz);
        this.ioLabelAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.ioLabels);
        this.ioLabelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.voiceLevelSpinner = (Spinner) findViewById(R.id.selAlmVoc);
        this.voiceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.levelLabels);
        this.voiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.voiceLevelSpinner.setAdapter(this.voiceAdapter);
        this.voiceLevelSpinner.setOnItemSelectedListener(this);
        this.pirCheck = (EsnCheckBox) findViewById(R.id.chkAlmPIR);
        this.alm433Check = (EsnCheckBox) findViewById(R.id.chkAlm433M);
        this.gasCheck = (EsnCheckBox) findViewById(R.id.chkAlmGas);
        this.warnToneCheck = (EsnCheckBox) findViewById(R.id.chkAlmWarnTone);
        this.schCheck = (EsnCheckBox) findViewById(R.id.chkAlmSch);
        this.m_BtnStartTiming = (Button) findViewById(R.id.startTiming);
        this.m_BtnEndTiming = (Button) findViewById(R.id.endTiming);
        this.m_BtnStartTiming.setOnClickListener(this);
        this.m_BtnEndTiming.setOnClickListener(this);
        this.intervalEdit = (EditText) findViewById(R.id.edAlmInterv);
        this.osdCheck = (EsnCheckBox) findViewById(R.id.chkOSD);
        this.recvMsgCheck = (EsnCheckBox) findViewById(R.id.chkRecvAlmMsg);
        // reqAlarmConfig is sent before refreshViews reads alarmConfig, so the first fill shows
        // whatever the device object holds at that moment.
        if (this.device != null) {
            this.device.reqAlarmConfig();
            refreshViews();
            // Push and PTZ rows are hidden here once; refreshViews never makes them visible again.
            if (!this.device.isPushSupported()) {
                this.pushLayout.setVisibility(View.GONE);
            }
            // The PTZ row needs both device support and FeatureConfig.ptzOptionEnabled.
            if (!this.device.isPtzSupported() || !FeatureConfig.ptzOptionEnabled) {
                this.ptzLayout.setVisibility(View.GONE);
            }
        }
    }

    // Writes the start/end range as 15-minute slot bits into every schedule table (SchData0..SchData6).
    protected boolean applySchedule() {
        // Writes only when the last decoded schedule was valid and start differs from end.
        // Otherwise a toast is shown and alarmConfig is left unchanged.
        if (scheduleValid && (startHour != endHour || startMinute != endMinute)) {
            // Times become minutes since midnight, e.g. 08:00 gives 480 and 18:00 gives 1080.
            int start = startHour * 60 + startMinute;
            int end = endHour * 60 + endMinute;
            int[] schVal = {0, 0, 0};
            int slotMinute = 0;
            // Zero-based slot n starts at minute n*15 and is set when that start lies in [start,
            // end); for 480..1080 that is slots 32..71, so SchData0_0 is 0, every bit of
            // SchData0_1 is set and SchData0_2 is 0xFF.
            for (int slot = 0; slot < 96; slot++) {
                // Start after end means the window crosses midnight, so slots before end or from
                // start on are set: 22:00–06:00 sets slots 0..23 and 88..95.
                if (start > end) {
                    if (slotMinute < end || slotMinute >= start) {
                        // slot / 32 picks the word and slot % 32 the bit; % binds tighter than <<,
                        // so this is 1 << (slot % 32).
                        schVal[slot / 32] |= 1 << slot % 32;
                    }
                } else if (slotMinute < end && slotMinute >= start) {
                    schVal[slot / 32] |= 1 << slot % 32;
                }
                slotMinute += 15;
            }
            // Only the in-memory alarmConfig changes here; this method sends nothing to the
            // device.
            this.device.alarmConfig.SchData0_0 = schVal[0];
            this.device.alarmConfig.SchData0_1 = schVal[1];
            this.device.alarmConfig.SchData0_2 = schVal[2];
            this.device.alarmConfig.SchData1_0 = schVal[0];
            this.device.alarmConfig.SchData1_1 = schVal[1];
            this.device.alarmConfig.SchData1_2 = schVal[2];
            this.device.alarmConfig.SchData2_0 = schVal[0];
            this.device.alarmConfig.SchData2_1 = schVal[1];
            this.device.alarmConfig.SchData2_2 = schVal[2];
            this.device.alarmConfig.SchData3_0 = schVal[0];
            this.device.alarmConfig.SchData3_1 = schVal[1];
            this.device.alarmConfig.SchData3_2 = schVal[2];
            this.device.alarmConfig.SchData4_0 = schVal[0];
            this.device.alarmConfig.SchData4_1 = schVal[1];
            this.device.alarmConfig.SchData4_2 = schVal[2];
            this.device.alarmConfig.SchData5_0 = schVal[0];
            this.device.alarmConfig.SchData5_1 = schVal[1];
            this.device.alarmConfig.SchData5_2 = schVal[2];
            this.device.alarmConfig.SchData6_0 = schVal[0];
            this.device.alarmConfig.SchData6_1 = schVal[1];
            this.device.alarmConfig.SchData6_2 = schVal[2];
            // Re-decodes the written bits so the buttons show the stored quarter-hour bounds and
            // scheduleValid is refreshed: a start of 08:10 (490) first fills the slot at 495 and
            // shows 08:15, and an end of 18:05 (1085) keeps the slot at 1080 and shows 18:15.
            loadScheduleTimes();
            updateTimingButtons();
            return true;
        }
        showToast(getString(R.string.str_AlmTimingSch));
        return false;
    }

    public void refreshViews() {
        if (this.device != null) {
            // alarmConfig is reloaded before any widget is set from it.
            this.device.readAlarmConfig();
            Log.i("CamCfgAlarm", "###moveDetLevel::" + this.device.alarmConfig.MoveDetLevel + "###voiceDetLevel ::" + this.device.alarmConfig.GetVoiceAlarmDetLevel());
            this.moveDetSpinner.setSelection(moveDetLevelToIndex(this.device.alarmConfig.MoveDetLevel));
            // Intervals under 30 are raised to 30 in alarmConfig itself, matching the 30..250 range
            // saveSettings accepts.
            if (this.device.alarmConfig.AlarmInterval < 30) {
                // The raised value is written back into alarmConfig, not only into the text field.
                this.device.alarmConfig.AlarmInterval = 30;
            }
            this.intervalEdit.setText(String.format("%d", this.device.alarmConfig.AlarmInterval));
            if (this.device.alarmConfig.isSupportPIR()) {
                this.pirLayout.setVisibility(View.VISIBLE);
                this.pirCheck.setChecked(this.device.alarmConfig.PIRAlmLevel > 0);
            } else {
                this.pirLayout.setVisibility(View.GONE);
                // Unsupported sensors are forced unchecked, so saveSettings sends them as off.
                this.pirCheck.setChecked(false);
            }
            if (this.device.alarmConfig.isSupport433M()) {
                this.alm433Layout.setVisibility(View.VISIBLE);
                this.alm433Check.setChecked(this.device.alarmConfig.is433MAlmOpened());
            } else {
                this.alm433Layout.setVisibility(View.GONE);
                this.alm433Check.setChecked(false);
            }
            if (this.device.alarmConfig.isSupportGas()) {
                this.gasLayout.setVisibility(View.VISIBLE);
                this.gasCheck.setChecked(this.device.alarmConfig.isGasAlmOpened());
            } else {
                this.gasLayout.setVisibility(View.GONE);
                this.gasCheck.setChecked(false);
            }
            this.device.alarmConfig.isSupportIO();
            if (this.device.alarmConfig.isSupportVOICE()) {
                this.voiceLayout.setVisibility(View.VISIBLE);
                this.voiceLevelSpinner.setSelection(this.device.alarmConfig.GetVoiceAlarmDetLevel());
            } else {
                this.voiceLayout.setVisibility(View.GONE);
                // Without voice support the spinner is put on its last label, which
                // getVoiceDetLevel maps to 7.
                this.voiceLevelSpinner.setSelection(this.levelLabels.length - 1);
            }
            this.warnToneCheck.setChecked(this.device.alarmConfig.isWarnToneChecked());
            this.osdCheck.setChecked(this.device.alarmConfig.isSupportOSD());
            this.recvMsgCheck.setChecked(this.device.camBean.isDeviceEnablePush());
            this.schCheck.listener = this;
            this.schCheck.setChecked(this.device.alarmConfig.AlarmSCH > 0);
            // Runs after the support checks above, so it overrides any VISIBLE they set for these
            // rows.
            if (this.device.isSimpleAlarmDevice()) {
                this.moveDetLayout.setVisibility(View.GONE);
                this.voiceLayout.setVisibility(View.GONE);
                this.ptzLayout.setVisibility(View.GONE);
                this.recvAlmMsgLayout.setVisibility(View.GONE);
                this.osdLayout.setVisibility(View.GONE);
            }
            // Decoding must come before updateTimingButtons, which prints the decoded bounds.
            loadScheduleTimes();
            updateTimingButtons();
            updateTimingLayout();
        }
    }

    /**
     * Returns true only when a device is present, the interval parses within 30..250 and
     * setAlarmParams succeeds; every failed check shows a toast and returns false so onClick keeps
     * the screen open.
     */
    boolean saveSettings() {
        boolean res = false;
        if (this.device != null) {
            // The push flag is stored in the database before the interval is checked, so it
            // persists even when this method later returns false.
            if (this.device.camBean.isDeviceEnablePush() != this.recvMsgCheck.isChecked()) {
                this.device.camBean.SetDevicePushEnabled(this.recvMsgCheck.isChecked());
                CamDbHelper.getInstance().updateCam(this.device.camBean);
            }
            int moveDetLevel = getMoveDetLevel();
            int voiceDetLevel = getVoiceDetLevel();
            Log.i("CamCfgAlarm", "#####mvd::" + moveDetLevel + "####vd::" + voiceDetLevel);
            int interval;
            try {
                String intervalText = this.intervalEdit.getText().toString();
                if (intervalText.length() == 0) {
                    showToast(getString(R.string.stralm_invalid_alarm_interval));
                    return false;
                }
                interval = Integer.parseInt(intervalText);
                if (interval < 30 || interval > 250) {
                    showToast(getString(R.string.stralm_invalid_alarm_interval));
                    return false;
                }
            } catch (Exception e) {
                showToast(getString(R.string.stralm_invalid_alarm_interval));
                return false;
            }
            int pirLevel = 0;
            if (this.pirCheck.isChecked()) {
                // PIR is sent as level 120 or 0; 120 fits in a signed byte, so the cast keeps the
                // value.
                pirLevel = 120;
            }
            res = this.device.setAlarmParams(moveDetLevel, interval, (byte) pirLevel, voiceDetLevel, this.warnToneCheck.isChecked(), this.osdCheck.isChecked(), this.alm433Check.isChecked(), this.gasCheck.isChecked(), this.schCheck.isChecked());
        }
        return res;
    }

    /**
     * Positions 0..3 map to levels 1, 4, 7 and 0; position -1 (no selection) gives val 0, which is
     * returned as 0.
     */
    int getMoveDetLevel() {
        int val = this.moveDetSpinner.getSelectedItemPosition() + 1;
        if (val == 2) {
            return val + 2;
        }
        if (val == 3) {
            return val + 4;
        }
        if (val <= 3) {
            return val;
        }
        return 0;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onClick(View v) {
        if (v == this.okButton) {
            // The screen stays open when saving fails, so the user can correct the values.
            if (saveSettings()) {
                finish();
            }
        } else if (v == this.cancelButton) {
            finish();
        } else if (v == this.m_BtnStartTiming) {
            showTimePicker(true);
        } else if (v == this.m_BtnEndTiming) {
            showTimePicker(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.intervalEdit.clearFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView adds content; afterwards it
        // throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_cfg_alarm);
        // An ID of 0 leaves device null, so the controls stay unfilled and saveSettings returns
        // false.
        this.camera = (BeanCam) getIntent().getSerializableExtra("cam");
        if (this.camera.getID() != 0) {
            this.device = AppContextHolder.getInstance().getCam(this.camera.getID());
        }
        // The label order (highest, normal, lowest, disabled) fixes the positions used by the
        // level conversions; level 0 maps to the last entry.
        this.levelLabels = new String[]{getString(R.string.str_level_highest), getString(R.string.str_level_normal), getString(R.string.str_level_lowest), getString(R.string.str_level_disabled)};
        this.ioLabels = new String[]{getString(R.string.str_level_disabled), getString(R.string.str_normalopen), getString(R.string.str_normalclose)};
        this.channelLabels = new String[]{getString(R.string.str_level_disabled), "1", "2", "3", "4", "5", "6"};
        initViews();
        // instance is published only after initViews has finished.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
