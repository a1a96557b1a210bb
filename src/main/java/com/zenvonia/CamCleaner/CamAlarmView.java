/*
 * Hosts the alarm list and its edit mode. The live instance is kept in a static so device threads
 * can call postRefresh, which only posts to the handler. Deleting runs on a worker thread that
 * reads dialogState before each record, so cancelling the progress dialog stops the work between
 * deletions. The worker ends by posting message 2 in every case. dismissProgress resets the state,
 * closes the dialog, leaves edit mode and reloads the list.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.zenvonia.p2pComm.popup.BasePopup;
import com.zenvonia.p2pComm.popup.OnPopupActionListener;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.util.List;

/**
 * The alarm tab: alarm records, newest first. A long press starts edit mode (select all, delete,
 * cancel).
 */
public class CamAlarmView extends Activity implements OnPopupActionListener {
    private static CamAlarmView instance = null;

    /**
     * 1 while the selected records are deleted; AlarmDialogCancelListener sets 5 to stop.
     */
    volatile int dialogState = 0;

    private final Handler handler = new AlarmHandler(this);
    private AlarmAdapter adapter;
    private ListView alarmList;
    private ListOperationPopup listPopup;
    private ProgressDialog progress;

    public static CamAlarmView getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_alarm_view);
        alarmList = (ListView) findViewById(R.id.lstAlarmList);
        adapter = new AlarmAdapter(this);
        alarmList.setAdapter(adapter);
        // The instance is published only after the adapter and list exist.
        instance = this;
        updateAlarmList();
    }

    @Override
    protected void onDestroy() {
        // Cleared so callers of getInstance stop reaching a destroyed screen.
        instance = null;
        super.onDestroy();
    }

    /**
     * Called from the device's thread when an alarm was stored.
     */
    public void postRefresh() {
        // Only posts a message; the list is rebuilt later on the handler's thread, not on the
        // caller's thread.
        handler.sendEmptyMessage(1);
    }

    void updateAlarmList() {
        adapter.setAlarms(CamDbHelper.getInstance(this).getAlarmRecs());
    }

    void startEditMode() {
        adapter.setEditMode(true);
        // The popup is made once and reused for later edit sessions.
        if (listPopup == null) {
            listPopup = new ListOperationPopup(this);
            listPopup.setActionListener(this);
        }
        listPopup.showAtBottom(alarmList);
    }

    private void endEditMode() {
        adapter.setEditMode(false);
        listPopup.dismiss();
    }

    @Override
    public void onPopupAction(BasePopup popup, int action, int id, View view) {
        if (id == R.id.btnSelectAll)
            adapter.selectAll();
        else if (id == R.id.btnDel)
            deleteSelected();
        else
            endEditMode();
    }

    private void deleteSelected() {
        // Taken before the thread starts, so selection changes made during deletion do not reach
        // the worker.
        final List<Integer> ids = adapter.getSelectedIds();
        // Set before the worker starts, so a 5 left by an earlier cancel cannot stop this run at
        // once.
        dialogState = 1;
        progress = ProgressDialog.show(this, null, getString(R.string.strrec_Deleting), true, true,
                new AlarmDialogCancelListener(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                CamDbHelper db = CamDbHelper.getInstance(CamAlarmView.this);
                for (int id : ids) {
                    // Checked once per record. A cancel stops the loop between deletions, and
                    // records already deleted stay deleted.
                    if (dialogState == 5)
                        break;
                    db.deleteAlarmRec(id);
                }
                // Posted even after a cancel, so the cleanup message always follows the worker.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    void dismissProgress() {
        // Reset to 0 so the next delete starts from a known state.
        dialogState = 0;
        progress.dismiss();
        endEditMode();
        updateAlarmList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the main screen exists, it handles Back for this tab; otherwise the default
            // Back behaviour applies.
            MainActivity mainInst = MainActivity.getInstance();
            if (mainInst != null) {
                mainInst.handleBackKey();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
