package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opens with the "file" to play and shows its name.
 */
public class AsfPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("file"));
        setContentView(name);
    }
}
