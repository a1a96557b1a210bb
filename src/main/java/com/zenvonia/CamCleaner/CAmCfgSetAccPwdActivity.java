/*
 * Takes the old and new passwords from two fields. On OK it checks the old one against the
 * password the caller passed in, and only then asks the device to change it. The screen closes
 * only when the device returns 0; otherwise a toast names the failure.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * Changes the access password of the "cam" camera. The old password must match "curr_pwd" and
 * the device's.
 */
public class CAmCfgSetAccPwdActivity extends Activity implements View.OnClickListener {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private P2PCamDevice device;
    private String currPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_set_pwd);
        BeanCam cam = (BeanCam) getIntent().getSerializableExtra("cam");
        // The device is looked up in the app-wide registry by the bean's ID.
        device = AppContextHolder.getInstance().getCam(cam.getID());
        currPwd = getIntent().getStringExtra("curr_pwd");

        oldPwdEdit = (EditText) findViewById(R.id.edOldPwd);
        newPwdEdit = (EditText) findViewById(R.id.edNewPwd);
        findViewById(R.id.btnPwdOK).setOnClickListener(this);
    }

    void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // The check is against the extra, not the device. The device call follows only on a match,
        // and any nonzero return counts as failure.
        if (!oldPwd.equals(currPwd))
            showToast(R.string.str_PwdWrongOld);
        else if (device.setDevPassword(oldPwd, newPwd) != 0)
            showToast(R.string.str_PwdNotSet);
        else
            finish();
    }
}
