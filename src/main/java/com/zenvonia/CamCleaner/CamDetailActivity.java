/*
 * onCreate builds the bean from the extras and copies it into four fields. Save copies the fields
 * back, stores the camera, refreshes a live camera list and returns the bean. A bar code replaces
 * any UID already in the bean. ID 0 means the camera is not yet stored: such a bean goes to
 * AppContextHolder.addCam, while a stored one is written to the database and handed to its device.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CamDbHelper;

/**
 * Edits the "cam" bean (a new one when absent); a "bar_code" extra fills the UID. Saving adds a
 * camera with ID 0 or updates an existing one, and returns RESULT_OK with "cam".
 */
public class CamDetailActivity extends Activity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText uidEdit;
    private EditText userEdit;
    private EditText pwdEdit;
    private BeanCam cam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_detail);
        cam = (BeanCam) getIntent().getSerializableExtra("cam");
        if (cam == null)
            cam = new BeanCam();
        String barCode = getIntent().getStringExtra("bar_code");
        // The scanned code replaces any UID already in the bean.
        if (barCode != null)
            cam.setUID(barCode);

        nameEdit = (EditText) findViewById(R.id.edCamName);
        uidEdit = (EditText) findViewById(R.id.edCamUID);
        userEdit = (EditText) findViewById(R.id.edCamUser);
        pwdEdit = (EditText) findViewById(R.id.edCamPwd);
        nameEdit.setText(cam.getName());
        uidEdit.setText(cam.getUID());
        userEdit.setText(cam.getUser());
        pwdEdit.setText(cam.getPwd());
        findViewById(R.id.btnCamSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString();
        // A new name is sent to the device by P2PCamDevice.syncCamName once it is online.
        if (!name.equals(cam.getName()))
            cam.setNeedUpdateCamName(true);
        // Must come after the comparison above, which needs the old name.
        cam.setName(name);
        cam.setUID(uidEdit.getText().toString());
        cam.setUser(userEdit.getText().toString());
        cam.setPwd(pwdEdit.getText().toString());

        if (cam.getID() == 0) {
            AppContextHolder.getInstance().addCam(cam);
        } else {
            // A stored camera is written to the database first, then the device registered under
            // its ID gets the edited bean.
            CamDbHelper.getInstance().updateCam(cam);
            AppContextHolder.getInstance().getCam(cam.getID()).setCam(cam);
        }
        CamListActivity list = CamListActivity.getInstance();
        // The list may not exist; only a live one is refreshed.
        if (list != null)
            list.refreshAdapter();

        Intent data = new Intent();
        data.putExtra("cam", cam);
        // RESULT_OK is what makes CamAddSelectAvtivity close after a successful add.
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
