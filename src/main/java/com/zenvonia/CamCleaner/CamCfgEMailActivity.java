/*
 * Fills the fields from the device's e-mail config at start, and copies them back and sends them
 * on OK or before a test. onDeviceChanged turns each update for this camera into a handler
 * message: 1 for a plain update, or 2 or 3 when a test is awaited and succeeded or failed. The
 * volatile testing flag ties the steps together. startEmailTest sets it, and cancelEmailTest or
 * endEmailTest clear it. endEmailTest ignores calls once the flag is clear, so an answer after a
 * cancel shows nothing.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * E-mail settings screen for one camera: the SMTP account the device sends alarm mails with, and
 * a test mail.
 */
public class CamCfgEMailActivity extends Activity implements View.OnClickListener {
    /**
     * Static so device callbacks can find the open screen. It is set at the end of onCreate and
     * cleared in onDestroy.
     */
    static CamCfgEMailActivity instance = null;
    /**
     * The receiver address, the only field checked against the e-mail pattern.
     */
    EditText emailEdit;
    private EditText serverEdit;
    private EditText portEdit;
    private EditText userEdit;
    private EditText pwdEdit;
    private EditText senderEdit;
    private Button okButton;
    private Button cancelButton;
    private Button testButton;
    private ProgressDialog testDialog;
    // Set while a test mail is awaited, so the device's next answer is read as its result.
    private volatile boolean testing = false;
    private P2PCamDevice device = null;
    private Handler messageHandler = new EmailHandler(this);

    public static CamCfgEMailActivity getInstance() {
        return instance;
    }

    public void onDeviceChanged(int handle) {
        if (device != null && handle == device.getDevHandle()) {
            // For example, Result 0 during a test gives message 2, and any other result gives 3.
            // Outside a test, an update always gives 1.
            int what = 1;
            if (testing) {
                // The result is read here, before the message is posted, so the handler works with
                // an emailTestRes that is already read.
                device.readEmailTestRes();
                what = device.emailTestRes.Result == 0 ? 2 : 3;
            }
            messageHandler.sendEmptyMessage(what);
        }
    }

    void validateEmail() {
        String address = emailEdit.getText().toString().trim();
        // An empty field is allowed. Only non-empty text that fails the pattern shows a warning,
        // and nothing is blocked.
        if (address.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            Toast.makeText(this, getString(R.string.str_email_invalid), Toast.LENGTH_LONG).show();
        }
    }

    void updateEmailFields() {
        // Fields are overwritten only when the config read succeeds; otherwise they keep their
        // current text.
        if (device != null && device.readEmailCfg()) {
            serverEdit.setText(device.emailCfg.SMTPServer);
            portEdit.setText(String.valueOf(device.emailCfg.SMTPPort));
            userEdit.setText(device.emailCfg.SMTPUser);
            pwdEdit.setText(device.emailCfg.SMTPPwd);
            senderEdit.setText(device.emailCfg.Sender);
            emailEdit.setText(device.emailCfg.Receiver);
        }
    }

    // Copies the fields into the device's config and sends it; a port that is no number from 1 to
    // 32767 is refused.
    boolean saveEmailSettings() {
        if (device == null) {
            return false;
        }
        try {
            int port = Integer.parseInt(portEdit.getText().toString().trim());
            // Out-of-range numbers take the same catch path as non-numbers. For example, "0",
            // "70000" and "abc" all show the port error and save nothing.
            if (port < 1 || port > 32767) {
                throw new NumberFormatException();
            }
            // The port is checked before any other field is written, so a bad port leaves the
            // device config unchanged.
            device.emailCfg.SMTPPort = port;
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.str_port_error), Toast.LENGTH_LONG).show();
            return false;
        }
        device.emailCfg.SMTPServer = serverEdit.getText().toString().trim();
        device.emailCfg.SMTPUser = userEdit.getText().toString().trim();
        // Unlike the other fields, the password is not trimmed, so spaces at its ends are kept.
        device.emailCfg.SMTPPwd = pwdEdit.getText().toString();
        device.emailCfg.Sender = senderEdit.getText().toString().trim();
        device.emailCfg.Receiver = emailEdit.getText().toString().trim();
        // The result is whatever the device save returns; OK closes the screen only when it is
        // true.
        return device.saveEmailCfg();
    }

    // The device tests the config it holds, so the fields are saved first. The flag is set before
    // the request, as the answer may come back at once.
    private void startEmailTest() {
        if (saveEmailSettings()) {
            testing = true;
            if (device.reqEmailTest()) {
                testDialog = ProgressDialog.show(this, null, getString(R.string.str_email_testing), true, true, new EmailCancelListener(this));
            } else {
                // A rejected request goes through endEmailTest, which clears testing and shows the
                // failure; no dialog was shown.
                endEmailTest(getString(R.string.str_email_test_failed));
            }
        }
    }

    void cancelEmailTest() {
        // Only clears the flag. The cancellable dialog closes itself, and a late answer then hits
        // the early return in endEmailTest.
        testing = false;
    }

    // An answer that comes after the wait was cancelled is dropped.
    private void endEmailTest(String message) {
        if (!testing) {
            return;
        }
        testing = false;
        // Null when the request itself failed, because no dialog was shown in that case.
        if (testDialog != null) {
            testDialog.dismiss();
            testDialog = null;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    void showTestResult() {
        endEmailTest(getString(R.string.str_email_test_ok));
    }

    void showTestError() {
        // Appends the device's error text to the failure message.
        endEmailTest(getString(R.string.str_email_test_failed) + " " + device.emailTestRes.ErrInfo);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (saveEmailSettings()) {
                finish();
            }
        } else if (v == cancelButton) {
            // Leaves without saving anything.
            finish();
        } else if (v == testButton) {
            startEmailTest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_cfg_email);
        BeanCam camera = (BeanCam) getIntent().getSerializableExtra("cam");
        if (camera.getID() != 0) {
            device = AppContextHolder.getInstance().getCam(camera.getID());
        }
        serverEdit = (EditText) findViewById(R.id.edSmtpServer);
        portEdit = (EditText) findViewById(R.id.edSmtpPort);
        userEdit = (EditText) findViewById(R.id.edSmtpUser);
        pwdEdit = (EditText) findViewById(R.id.edSmtpPwd);
        senderEdit = (EditText) findViewById(R.id.edSender);
        emailEdit = (EditText) findViewById(R.id.edReceiver);
        emailEdit.setOnFocusChangeListener(new EmailFocusListener(this));
        okButton = (Button) findViewById(R.id.btnOK);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        testButton = (Button) findViewById(R.id.btnTest);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        if (device != null) {
            // The config is requested, then any copy the device already holds is shown. A later
            // answer arrives through onDeviceChanged.
            device.reqEmailConfig();
            updateEmailFields();
        }
        // Published last, so callers reaching the screen through getInstance find its views ready.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
