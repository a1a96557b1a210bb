/*
 * Both paths end in CamDetailActivity, and this screen closes once that screen returns RESULT_OK.
 * A cancelled step leaves this screen open for another try.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Adds a camera by typing its UID (request 0) or by picking it from a LAN search (request 1).
 */
public class CamAddSelectAvtivity extends Activity implements View.OnClickListener {
    private View manualButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_add_select);
        manualButton = findViewById(R.id.btnAddManual);
        manualButton.setOnClickListener(this);
        findViewById(R.id.btnAddLanSeh).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the manual button is taken as the LAN search button.
        if (v == manualButton) {
            startActivityForResult(new Intent(this, CamDetailActivity.class), 0);
        } else {
            Intent it = new Intent(this, CamSehActivity.class);
            // Tells the search screen which screen started it.
            it.putExtra("start_from", "CamAddSelectAvtivity");
            startActivityForResult(it, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 1) {
            // The picked result already targets CamDetailActivity with the bar code.
            startActivityForResult(data, 0);
        } else {
            // Request 0 succeeded, so the camera was saved and this screen is done.
            finish();
        }
    }
}
