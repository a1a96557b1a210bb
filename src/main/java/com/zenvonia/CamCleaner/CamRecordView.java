/*
 * Lists recorded media for one camera, or for all cameras when camId is 0, using a database cursor
 * fed to MediaRecAdapter. The list is queried again on every resume and on every camera change.
 * mode picks the behaviour: 1 uses the remote file list in fileAdapter, 3 allows timed refreshes
 * and plays nothing, and other values play local files. Taps open AsfPlayerActivity, and long
 * presses open a menu whose listener reads selectedPos and selectedMedia. RecordHandler receives
 * code 1 when the watched device changes and code 2 for a scheduled refresh.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PDataRecFileItem;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.io.File;
import java.util.Date;

/**
 * 摄像头录像控件
 */
public class CamRecordView extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemSelectedListener, OnRecordCallback {
    private static CamRecordView instance = null;

    private ListView recordList = null;
    FileRecAdapter fileAdapter;
    private MediaRecAdapter mediaAdapter;
    private TextView camLabel = null;

    /**
     * Set to 0 in onCreate and compared against 1 and 3 throughout.
     */
    int mode;//列表模式
    private int camId = 0;
    private Cursor cursor = null;

    private RecordState recordState = new RecordState();
    private BeanMediaRec selectedMedia = null;

    /**
     * Runs the refresh messages posted by scheduleRefresh and onDeviceChanged.
     */
    private Handler handler = new RecordHandler(this);

    public static CamRecordView getInstance() {// 获取摄像头录像单例
        return instance;
    }

    //安排刷新
    public void scheduleRefresh(int i, int mod) {
        // Only mode 3 schedules anything. A call with mod 1 is dropped if the last refresh was
        // under 1000 ms ago, while other mod values always post. For example, after refreshView at
        // t=0, a mod 1 call at 400 ms is dropped, and one at 1200 ms posts a code 2 message that
        // is delivered about 1000 ms later.
        if (mode == 3) {
            Date dat = new Date();

            if (lastRefresh == null || mod != 1 || dat.getTime() - lastRefresh.getTime() >= 1000) {
                lastRefresh = dat;
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = mod;
                handler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    /**
     * 摄像头ID更改后刷新视图
     */
    @Override
    public void onCamIdChanged(int newCamId, String camTitle) {
        // Negative ids are ignored. An id of 0 is accepted and lists all cameras.
        if (newCamId >= 0) {
            camId = newCamId;

            refreshView();
        }
    }

    //Toast消息框
    void showToast(String prompt) {
        Toast.makeText(getApplicationContext(), prompt,
                Toast.LENGTH_LONG).show();
    }

    //显示项目菜单
    boolean showItemMenu(int pos) {
        String sTitle;
        String[] sMenus;
        //根据当前模式定义对应菜单
        if (mode == 1)
            sMenus = new String[]{
                    getResources().getString(R.string.str_DelRec),
                    getResources().getString(R.string.str_Download)};
        else if (mode == 3) {
            sMenus = new String[]{getResources().getString(R.string.str_DelRec)};
        } else {
            sMenus = new String[]{getResources().getString(R.string.str_DelRec),
                    getResources().getString(R.string.str_OpenFiles)};
        }

        // Stored before the lookup so the menu listener can act on the pressed row. Mode 1 titles
        // the menu with the remote path, and other modes use the record time and keep the record
        // in selectedMedia.
        selectedPos = pos;
        if (mode == 1) {
            P2PDataRecFileItem recFile = (P2PDataRecFileItem) fileAdapter
                    .getItem(pos);
            // With no item at that position, no menu is shown and the long press is not consumed.
            if (recFile == null)
                return false;
            sTitle = recFile.NamePath;
        } else {
            selectedMedia = (BeanMediaRec) this.mediaAdapter.getItem(pos);
            if (selectedMedia == null)
                return false;

            sTitle = selectedMedia.getMediaTime();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(sTitle);
        builder.setItems(sMenus,
                new RecordMenuClickListener(this));
        builder.setNegativeButton(
                getResources().getString(R.string.str_Cancel),
                new RecordMenuCancelListener(this));
        builder.show();

        return true;
    }
    //绑定视图
    void bindViews() {
        recordList = (ListView) this.findViewById(R.id.lstRecordRecList);
        //设置视图
        recordList.setAdapter(mediaAdapter);

        recordList.setOnItemClickListener(this);
        recordList.setOnItemLongClickListener(this);

        camLabel = (TextView) findViewById(R.id.lbSehCamera);
    }

    public void onDeviceChanged(int changedCamId) {
        // Only a change to the camera that fileAdapter shows posts code 1.
        if (fileAdapter.getCamId() == changedCamId) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    int selectedPos = 0;

    void closeCursor() {
        // Nulling the field makes a second call harmless.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoadFailed() {

    }

    void reloadCursor() {
        // The old cursor is closed before it is replaced, so only one stays open.
        closeCursor();
        cursor = CamDbHelper.getInstance(this).queryMediaRecs(1,
                camId);
    }

    private Date lastRefresh;

    public void refreshView() {//刷新视图
        // Stamping the time here also holds back mod 1 requests in scheduleRefresh for the next
        // second.
        lastRefresh = new Date();
        reloadCursor();
        //设置列表适配器
        recordList.setAdapter(mediaAdapter);
        //通知刷新
        mediaAdapter.setCursor(cursor);
        mediaAdapter.notifyDataSetChanged();

        // Id 0 shows the all-cameras label, and an unknown id shows its number.
        if (camId == 0)
            camLabel.setText(R.string.str_AllCam);
        else {
            P2PCamDevice cam = AppContextHolder.getInstance()
                    .getCam(camId);
            if (cam != null)
                camLabel.setText(cam.getCamName());
            else
                camLabel.setText("Unknow cam " + camId);
        }
    }

    BeanMediaRec getSelectedMedia() {
        return selectedMedia;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//设置配置更改
        try {
            // Exceptions from the default handling are swallowed, so a configuration change cannot
            // crash the screen.
            super.onConfigurationChanged(newConfig);

        } catch (Exception ex) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_record_view);
        mediaAdapter = new MediaRecAdapter(this);
        // camId is still 0 here, so fileAdapter starts on camera 0.
        fileAdapter = new FileRecAdapter(camId);

        mode = 0;
        bindViews();

        // 当前实例
        instance = this;
    }

    /**
     * A tab's activity is created once and resumed each time its tab is shown, so the records
     * made since are listed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
    }

    //销毁
    @Override
    protected void onDestroy() {
        instance = null;
        // The cursor is closed when the activity is destroyed.
        closeCursor();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // In mode 1, taps are ignored when camId is 0. A known camera without remote playback
        // shows the menu instead. Otherwise, including an unknown camera, the remote file is
        // opened by camera id and path.
        if (mode == 1) {
            if (camId != 0) {
                AppContextHolder manager = AppContextHolder
                        .getInstance();
                P2PCamDevice cam = manager.getCam(camId);

                // 不支持远程回放时显示菜单
                if (cam != null && !cam.mediaType.isSupportRemotePlay()) {
                    showItemMenu(pos);
                } else {
                    P2PDataRecFileItem recFile = (P2PDataRecFileItem) fileAdapter
                            .getItem(pos);

                    if (recFile != null) {
                        Intent it =
                                new Intent(this,AsfPlayerActivity.class);
                        it.putExtra("camid", camId);
                        it.putExtra("rmt_file", recFile.NamePath);
                        startActivity(it);
                    }
                }
            }
        } else if (mode != 3) {
            BeanMediaRec record = (BeanMediaRec) mediaAdapter
                    .getItem(pos);

            if (record != null) {
                File f = new File(record.getMediaPath());
                if (f.exists()) {
                    Intent it = new Intent(this,
                            AsfPlayerActivity.class);
                    it.putExtra("file", record.getMediaPath());
                    startActivity(it);
                }
            }
        }
    }

    //菜单长按事件
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
                                   long arg3) {
        //长按显示项目菜单
        return showItemMenu(pos);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Any selection re-runs the query for the current camId.
        refreshView();
    }

    //返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity mainInst = MainActivity.getInstance();
            if (mainInst != null) {
                // The back key is handed to MainActivity and consumed when it exists.
                mainInst.handleBackKey();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
