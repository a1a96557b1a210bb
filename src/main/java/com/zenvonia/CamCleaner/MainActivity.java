/*
 * Builds the tab host with three tabs, each hosting its own activity, and keeps a static reference
 * to itself while it exists.
 */
package com.zenvonia.CamCleaner;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The launcher: tabs for the camera list, the records and the alarms.
 */
public class MainActivity extends TabActivity {
    private static MainActivity instance = null;

    /**
     * This is null before onCreate finishes and after onDestroy, so callers must check it.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTab("cams", R.string.str_tab_cams, CamListActivity.class);
        addTab("records", R.string.str_tab_records, CamRecordView.class);
        addTab("alarms", R.string.str_tab_alarms, CamAlarmView.class);
        // The reference is set only after the tabs exist, so a caller that reaches it gets a fully
        // built host.
        instance = this;
    }

    private void addTab(String tag, int labelId, Class<?> screen) {
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId))
                .setContent(new Intent(this, screen)));
    }

    // The tabs' back key ends the app.
    public void handleBackKey() {
        // Finishing this host also ends the activities running inside its tabs.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared before the destroy chain runs, so a destroyed host is not
        // handed out.
        instance = null;
        super.onDestroy();
    }
}
