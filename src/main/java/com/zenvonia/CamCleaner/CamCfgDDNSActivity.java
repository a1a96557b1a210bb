/*
 * Edits a camera's DDNS settings: the built-in DDNS switch and port, and a third-party provider
 * with account, password and domain. onCreate resolves the P2PCamDevice from the intent's BeanCam
 * and builds the provider adapter before initViews binds the widgets, requests the DDNS config and
 * fills them through refreshViews. refreshViews enables and fills the form only when the device
 * reports DDNS support, and otherwise disables every input and OK. OK runs saveDdnsSettings, which
 * writes the form into device.ddnsCfg, saves it, reboots the device when the port changed and
 * closes the screen on success.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgDDNSActivity extends Activity implements View.OnClickListener {
    /**
     * Spinner order and the values stored in OthDDNSType; index 0 is the fallback for an unknown
     * type or no selection.
     */
    private final String[] PROVIDERS = new String[]{"none", "dyndns.org", "freedns.afraid.org", "zoneedit.com", "no-ip.com", "ddns.oray.com"};
    /**
     * Set at the end of onCreate and cleared in onDestroy.
     */
    static CamCfgDDNSActivity instance = null;
    private EsnCheckBox ddnsEnabledCheck = null;
    private EditText portEdit = null;
    private TextView ddnsUrlText = null;
    private TextView ipUrlText = null;
    private TextView ddnsStatusText = null;
    private Spinner providerSpinner = null;
    private EditText accountEdit = null;
    private EditText passwordEdit = null;
    private EditText domainEdit = null;
    private TextView thirdStatusText = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private Button helpButton = null;
    private ArrayAdapter providerAdapter = null;
    private BeanCam camera = null;
    private P2PCamDevice device = null;
    private Handler messageHandler = new DdnsHandler(this);

    public static CamCfgDDNSActivity getInstance() {
        return instance;
    }

    public void onInitDone() {
    }

    /**
     * Only events for this screen's device are forwarded, as message what=1.
     */
    public void onDeviceChanged(int handle) {
        if (device != null && handle == device.getDevHandle()) {
            Message msg = Message.obtain();
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    void initViews() {
        this.ddnsEnabledCheck = (EsnCheckBox) findViewById(R.id.chkEnableDDNS);
        this.portEdit = (EditText) findViewById(R.id.edDDNSPort);
        this.ddnsUrlText = (TextView) findViewById(R.id.lbURLDDNS);
        this.ipUrlText = (TextView) findViewById(R.id.lbURLIP);
        this.ddnsStatusText = (TextView) findViewById(R.id.lbEnbDDNSStatus);
        this.providerSpinner = (Spinner) findViewById(R.id.selDDNSPrd);
        this.accountEdit = (EditText) findViewById(R.id.edDDNSAccount);
        this.passwordEdit = (EditText) findViewById(R.id.edDDNSPwd);
        this.domainEdit = (EditText) findViewById(R.id.edDomain);
        this.thirdStatusText = (TextView) findViewById(R.id.lbThdDDNSStatus);
        this.okButton = (Button) findViewById(R.id.btnOK);
        this.cancelButton = (Button) findViewById(R.id.btnCancel);
        this.helpButton = (Button) findViewById(R.id.btnHelp);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.helpButton.setVisibility(View.GONE);
        this.providerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.providerSpinner.setAdapter(this.providerAdapter);
        // Status labels start empty and stay empty unless refreshViews fills them.
        this.thirdStatusText.setText("");
        this.ddnsStatusText.setText("");
        if (this.device != null) {
            this.device.reqDdnsConfig();
            refreshViews();
        }
    }

    public void refreshViews() {
        if (this.device != null) {
            this.device.readDdnsCfg();
            if (this.device.ddnsCfg.isSupportDDNS()) {
                this.ddnsEnabledCheck.setEnabled(true);
                this.portEdit.setEnabled(true);
                this.providerSpinner.setEnabled(true);
                this.accountEdit.setEnabled(true);
                this.passwordEdit.setEnabled(true);
                this.domainEdit.setEnabled(true);
                this.okButton.setEnabled(true);
                this.ddnsEnabledCheck.setChecked(this.device.ddnsCfg.isEmbDDNSEnabled());
                this.portEdit.setText(String.format("%d", this.device.ddnsCfg.Port));
                // URL and status show only when EmbDDNSURL has at least two characters; the IP URL
                // also needs a non-zero WAN_IPADDR and uses the configured Port.
                if (this.device.ddnsCfg.EmbDDNSURL.length() > 1) {
                    this.ddnsUrlText.setText(this.device.ddnsCfg.EmbDDNSURL);
                    if (this.device.ddnsCfg.WAN_IPADDR != 0) {
                        this.ipUrlText.setText(String.format("http://%s:%d", SehDevice.ipToString(this.device.ddnsCfg.WAN_IPADDR), this.device.ddnsCfg.Port));
                    } else {
                        this.ipUrlText.setText("");
                    }
                    this.ddnsStatusText.setText(this.device.ddnsCfg.EmbDDNSStatus);
                } else {
                    this.ddnsUrlText.setText("");
                    this.ipUrlText.setText("");
                    this.ddnsStatusText.setText("");
                }
                int i = 0;
                // Case-insensitive lookup of OthDDNSType; with no match, i ends at
                // PROVIDERS.length and is reset to 0 ("none").
                while (i < this.PROVIDERS.length) {
                    if (this.PROVIDERS[i].compareToIgnoreCase(this.device.ddnsCfg.OthDDNSType) == 0) {
                        break;
                    }
                    i++;
                }
                if (i >= this.PROVIDERS.length) {
                    i = 0;
                }
                this.providerSpinner.setSelection(i);
                this.accountEdit.setText(this.device.ddnsCfg.OthDDNSUser);
                this.passwordEdit.setText(this.device.ddnsCfg.OthDDNSPwd);
                this.domainEdit.setText(this.device.ddnsCfg.OthDDNSDomain);
                this.thirdStatusText.setText(this.device.ddnsCfg.OthDDNSStatus);
                // Returning here means the disabling block below runs only for devices without
                // DDNS support.
                return;
            }
            this.ddnsEnabledCheck.setEnabled(false);
            this.portEdit.setEnabled(false);
            this.providerSpinner.setEnabled(false);
            this.accountEdit.setEnabled(false);
            this.passwordEdit.setEnabled(false);
            this.domainEdit.setEnabled(false);
            this.okButton.setEnabled(false);
        }
    }

    /**
     * Returns true without saving or closing when DDNS is unsupported, and false with the screen
     * left open on a bad port, a failed saveDdnsCfg or an interrupted wait; onClick ignores the
     * result.
     */
    boolean saveDdnsSettings() {
        if (this.device != null) {
            if (!this.device.ddnsCfg.isSupportDDNS()) {
                return true;
            }
            int oldPort = this.device.ddnsCfg.Port;
            if (this.ddnsEnabledCheck.isChecked()) {
                // Bit value 2 of DDNSStatus holds the built-in switch; -3 is ...11111101 in two's
                // complement, so &= -3 clears only that bit and keeps the rest.
                this.device.ddnsCfg.DDNSStatus |= 2;
            } else {
                this.device.ddnsCfg.DDNSStatus &= -3;
            }
            // This runs after DDNSStatus was already changed in ddnsCfg, so a rejected port leaves
            // that change in memory.
            try {
                // Accepts 1..32767; empty or non-numeric text throws NumberFormatException and
                // ends in the catch below.
                int port = Integer.parseInt(this.portEdit.getText().toString());
                if (port < 1 || port > 32767) {
                    showToast(getString(R.string.str_port_error));
                    return false;
                }
                this.device.ddnsCfg.Port = port;
            } catch (Exception ex) {
                showToast(getString(R.string.str_port_error));
                return false;
            }
            int providerIndex = this.providerSpinner.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 with no selection, which is mapped to "none".
            if (providerIndex < 0) {
                providerIndex = 0;
            }
            this.device.ddnsCfg.OthDDNSType = this.PROVIDERS[providerIndex];
            this.device.ddnsCfg.OthDDNSUser = this.accountEdit.getText().toString().trim();
            this.device.ddnsCfg.OthDDNSPwd = this.passwordEdit.getText().toString().trim();
            this.device.ddnsCfg.OthDDNSDomain = this.domainEdit.getText().toString().trim();
            if (this.device.saveDdnsCfg()) {
                // oldPort was taken before parsing, so only a real port change reboots the device;
                // the two sleeps pause the thread that called onClick for about 1.4 s around
                // rebootDev.
                if (oldPort != this.device.ddnsCfg.Port) {
                    try {
                        Thread.sleep(400);
                        this.device.rebootDev();
                        Thread.sleep(1000);
                        showToast(getString(R.string.strfun_rebootdev));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == this.okButton) {
            saveDdnsSettings();
        } else if (v == this.cancelButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_cfg_ddns);
        this.camera = (BeanCam) getIntent().getSerializableExtra("cam");
        if (this.camera.getID() != 0) {
            this.device = AppContextHolder.getInstance().getCam(this.camera.getID());
        }
        // Must exist before initViews, which sets its drop-down layout and attaches it to the
        // spinner; a null adapter there would throw NullPointerException.
        this.providerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.PROVIDERS);
        initViews();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
