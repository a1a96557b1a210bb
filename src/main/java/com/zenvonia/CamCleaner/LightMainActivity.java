/*
 * The screen is a single TextView made in code, with no layout resource. The "cam" extra must be a
 * BeanCam, or the cast fails.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * Shows the name of the "cam" camera.
 */
public class LightMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView nameText = new TextView(this);
        nameText.setText(((BeanCam) getIntent().getSerializableExtra("cam")).getName());
        setContentView(nameText);
    }
}
