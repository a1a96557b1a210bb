/*
 * Asks the device to scan at start. Each onDeviceChanged for this camera then posts message 1 to
 * the handler. checkSetupResult rebuilds the rows in the order of device.wifiAps, so a click
 * position indexes that list directly. Picking an AP opens a password dialog. On OK, confirmSetup
 * asks the device to connect and shows a cancellable wait dialog, which checkSetupResult dismisses
 * once the connected AP's SSID equals the picked one.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PDataWifiApItem;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * Lists the access points the device sees, the connected one marked, and connects the device to a
 * picked one.
 */
public class CamCfgDevWifiSetupActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Static so device callbacks can find the open screen. It is set at the end of onCreate and
     * cleared in onDestroy.
     */
    static CamCfgDevWifiSetupActivity instance = null;
    private ArrayAdapter<String> apAdapter;
    /**
     * The AP from the last click. confirmSetup reads it, and so does the SSID match in
     * checkSetupResult.
     */
    private P2PDataWifiApItem selectedAp;
    /**
     * Replaced for each dialog and kept so confirmSetup can read the typed password.
     */
    private EditText pwdEdit;
    // Shown while waiting for the device to join selectedAp; null when not waiting.
    private ProgressDialog setupDialog;
    private P2PCamDevice device = null;
    private Handler messageHandler = new WifiSetupHandler(this);

    public static CamCfgDevWifiSetupActivity getInstance() {
        return instance;
    }

    public void onDeviceChanged(int handle) {
        if (device != null && handle == device.getDevHandle()) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    // Reads the scanned list again; while waiting, ends the wait once the picked AP is connected.
    void checkSetupResult() {
        // The list is cleared and refilled every time, which keeps row order equal to the order of
        // wifiAps.
        device.readWifiAps();
        apAdapter.clear();
        for (Object item : device.wifiAps) {
            P2PDataWifiApItem ap = (P2PDataWifiApItem) item;
            // For example, a connected SSID "Home" shows "Home <" plus the connected text plus
            // ">"; other rows show the bare SSID.
            apAdapter.add(ap.isConnectAp() ? ap.SSID + " <" + getString(R.string.str_wifi_connected) + ">" : ap.SSID);
        }
        P2PDataWifiApItem connected = device.GetConnectedAp();
        // APs are matched by SSID only. A null setupDialog means no wait is running, and
        // selectedAp is then not read.
        if (setupDialog != null && connected != null && connected.SSID.equals(selectedAp.SSID)) {
            setupDialog.dismiss();
            // Nulled so later updates neither dismiss nor show the toast again.
            setupDialog = null;
            Toast.makeText(this, getString(R.string.str_wifi_connected) + ": " + connected.SSID, Toast.LENGTH_LONG).show();
        }
    }

    void confirmSetup() {
        // The scanned AP's Level and EncType are passed back as the device reported them.
        if (device.connectWifi(selectedAp.SSID, pwdEdit.getText().toString(), selectedAp.Level, selectedAp.EncType)) {
            // The wait dialog appears only after the device accepts the request; a false return
            // shows a toast instead.
            setupDialog = ProgressDialog.show(this, selectedAp.SSID, getString(R.string.str_wifi_connecting), true, true, new WifiSetupCancelListener(this));
        } else {
            Toast.makeText(this, getString(R.string.str_wifi_failed), Toast.LENGTH_LONG).show();
        }
    }

    void cancelSetup() {
        // Only the reference is dropped. With it null, checkSetupResult no longer ends a wait or
        // shows the connected toast.
        setupDialog = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on row positions matching wifiAps, as checkSetupResult builds them.
        selectedAp = (P2PDataWifiApItem) device.wifiAps.get(position);
        pwdEdit = new EditText(this);
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(selectedAp.SSID)
                .setView(pwdEdit)
                .setPositiveButton(getString(R.string.str_OK), new WifiSetupOkListener(this))
                .setNegativeButton(getString(R.string.str_Cancel), new NoOpWifiSetupListener(this))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_cfg_wifi);
        BeanCam camera = (BeanCam) getIntent().getSerializableExtra("cam");
        if (camera.getID() != 0) {
            device = AppContextHolder.getInstance().getCam(camera.getID());
        }
        apAdapter = new ArrayAdapter<String>(this, 17367043);
        ListView apList = (ListView) findViewById(R.id.lstWifiAp);
        apList.setAdapter(apAdapter);
        apList.setOnItemClickListener(this);
        if (device != null) {
            // A scan is requested first. The list shows what the device already holds and is
            // refreshed on later updates.
            device.startWifiScan();
            checkSetupResult();
        }
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
