/*
 * Updates reported for this camera's handle in onDeviceChanged are posted to the handler as
 * message 1. Learning is tracked by the learning flag and by a delayed message 2 that drives the
 * one-second poll. Adding asks for a name in a dialog and then sends op 0; renaming sends op 4
 * with the sensor's store index. The add button is enabled only when a device exists and no
 * learning runs, so refreshLayout must follow any change to either.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PData433MSensor;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

/**
 * Lists the device's 433 MHz sensors; adds one by learning its code, renames or deletes one.
 */
public class CamCfg433MActivity extends Activity implements View.OnClickListener {
    /**
     * Static so device callbacks can find the open screen. It is set at the end of onCreate and
     * cleared in onDestroy.
     */
    static CamCfg433MActivity instance = null;
    P2PCamDevice device = null;
    SensorListAdapter sensorAdapter;
    // True while learning runs and its poll (message 2) is pending.
    boolean learning = false;
    /**
     * Remembered from the last click, so the rename/delete menu's listener knows which sensor it
     * acts on.
     */
    P2PData433MSensor selectedSensor;
    /**
     * Kept in a field so the name dialog's OK listener can read the typed text.
     */
    EditText nameEdit;
    private Button addButton;
    private Handler messageHandler = new Sensor433Handler(this);

    public static CamCfg433MActivity getInstance() {
        return instance;
    }

    public void onDeviceChanged(int handle) {
        // Updates for other cameras are ignored. The work itself is done through message 1 on the
        // handler.
        if (device != null && handle == device.getDevHandle()) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    void refreshLayout() {
        // For example, a device with learning false enables the button; learning true disables it
        // until learning ends.
        addButton.setEnabled(device != null && !learning);
    }

    // Polls the device once a second until it reports that learning has ended.
    void startLearning() {
        learning = true;
        // Only the first poll is queued here, one second ahead.
        messageHandler.sendEmptyMessageDelayed(2, 1000);
    }

    void onSensorClicked(int position) {
        selectedSensor = (P2PData433MSensor) sensorAdapter.getItem(position);
        // A null item shows no menu.
        if (selectedSensor != null) {
            new AlertDialog.Builder(this)
                    .setTitle(selectedSensor.Name)
                    .setItems(new String[]{getString(R.string.str_sensor_rename), getString(R.string.str_DelRec)}, new SensorMenuClickListener(this))
                    .show();
        }
    }

    // Op 0 adds a row for the new sensor and starts learning its code.
    void addSensor(String name) {
        // Nothing is sent while the device is offline. Learning starts only when the call returns
        // 0.
        if (device.isOnline() && nvcP2PComm.doP2PDev433MOper(device.getDevHandle(), 0, name, 0) == 0) {
            startLearning();
            refreshLayout();
        }
    }

    boolean renameSensor(String name, int storeIndex) {
        // Returns false without sending when the device is offline; otherwise it returns true only
        // on a 0 result.
        return device.isOnline() && nvcP2PComm.doP2PDev433MOper(device.getDevHandle(), 4, name, storeIndex) == 0;
    }

    @Override
    public void onClick(View v) {
        // A fresh field is made for each dialog, because a view can belong to only one dialog.
        nameEdit = new EditText(this);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_sensor_name))
                .setView(nameEdit)
                .setPositiveButton(getString(R.string.str_OK), new SensorNameInputListener(this))
                .setNegativeButton(getString(R.string.str_Cancel), new NoOpSensorClickListener(this))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_cfg_433m);
        BeanCam camera = (BeanCam) getIntent().getSerializableExtra("cam");
        // ID 0 leaves device null; the device calls below and refreshLayout check for that.
        if (camera.getID() != 0) {
            device = AppContextHolder.getInstance().getCam(camera.getID());
        }
        sensorAdapter = new SensorListAdapter(this, device);
        ListView sensorList = (ListView) findViewById(R.id.lstSensor);
        sensorList.setAdapter(sensorAdapter);
        sensorList.setOnItemClickListener(new SensorItemClickListener(this));
        addButton = (Button) findViewById(R.id.btnAddSensor);
        addButton.setOnClickListener(this);
        if (device != null) {
            // The info is requested first, then the sensors already held are read. Later answers
            // come through onDeviceChanged.
            device.req433MInfor();
            device.read433MSensors();
        }
        refreshLayout();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        // Drops a pending poll so it cannot fire on a destroyed screen.
        messageHandler.removeMessages(2);
        super.onDestroy();
    }
}
