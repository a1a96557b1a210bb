/*
 * Shows devices found by a network search and lets the user pick one that is not yet added.
 * restartSearch clears the list and starts the native search on every resume. Results arrive
 * through postDevice as code 1 messages for SehHandler. While the screen is visible, a daemon
 * Timer runs SehPollTask every 5 seconds, and onPause cancels it. A "start_from" extra decides
 * whether a pick opens the detail screen or is returned to the caller.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

import java.util.Timer;
import java.util.TimerTask;

public class CamSehActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static CamSehActivity instance = null;

    private ImageButton reloadButton = null;
    private ListView deviceList = null;
    public CamSehAdapter deviceAdapter;

    /**
     * Any result with this code closes the search screen, whatever its result code.
     */
    private final int detailRequestCode = 1;
    private int startMode = 0;

    public static CamSehActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cam_seh);

        deviceAdapter = new CamSehAdapter(this);
        // Any non-null "start_from" value switches to return mode 1. Without it, mode 0 opens the
        // detail screen itself.
        String objParent = (String) getIntent().getSerializableExtra("start_from");

        if (objParent != null)
            startMode = 1;
        else
            startMode = 0;

        bindViews();

        instance = this;

        // onResume reuses this timer when onPause has not cleared it.
        pollTimer = new Timer(true);
    }

    //推送设备处理
    public void postDevice(SehDevice deviceItem) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = deviceItem;
        //发送给handler处理
        handler.sendMessage(msg);
    }
    //绑定视图
    void bindViews() {
        reloadButton = (ImageButton) this.findViewById(R.id.btnReSeh);
        reloadButton.setOnClickListener(this);

        deviceList = (ListView) this.findViewById(R.id.lstFun);
        deviceList.setAdapter(deviceAdapter);

        deviceList.setOnItemClickListener(this);
    }
    //重启查找
    void restartSearch() {
        // The list is emptied first, so devices from the previous search do not remain.
        deviceAdapter.clear();
        deviceAdapter.notifyDataSetChanged();
        // 发送查询设备命令
        nvcP2PComm.StartSehP2PDeviceStatus();
    }
    //返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent arg2) {
        if (requestCode == detailRequestCode) {
            this.finish();
        }
    }
    //点击回调事件
    @Override
    public void onClick(View v) {

        if (v == reloadButton) {
            restartSearch();//重启查找
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false shows no options menu.
        return false;
    }

    //销毁
    @Override
    protected void onDestroy() {

        instance = null;
        super.onDestroy();
    }
    //项目点击事件
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        SehDevice deviceItem = (SehDevice) deviceAdapter.getItem(position);
        // Devices already added are ignored. Mode 0 passes an empty BeanCam with the barcode and
        // waits for the result. Mode 1 returns the barcode with RESULT_OK and closes.
        if (deviceItem != null && !deviceItem.isAdded()) {
            if (startMode == 0) {
                Intent it = new Intent(this,
                        CamDetailActivity.class);
                it.putExtra("cam", new BeanCam());
                it.putExtra("bar_code", deviceItem.getBarCode());
                startActivityForResult(it, detailRequestCode);
            } else {
                Intent it = new Intent(this,
                        CamDetailActivity.class);
                it.putExtra("bar_code", deviceItem.getBarCode());
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        }
    }

    private Timer pollTimer;
    // 定时轮询任务
    TimerTask pollTask = new SehPollTask(this);

    @Override
    protected void onPause() {

        super.onPause();

        if (pollTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and onResume builds
            // a new one.
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (pollTimer == null)
            pollTimer = new Timer(true);
        try {
            // A fresh task each time (a cancelled one cannot be scheduled again); first poll after
            // 5000 ms, then every 5000 ms on a daemon thread.
            pollTimer.schedule(pollTask = new SehPollTask(this), 5000, 5000);
        } catch (Exception ex) {

        }

        // The search restarts even if scheduling the poll task failed.
        this.restartSearch();
    }

    //主线程处理
    Handler handler = new SehHandler(this);
}
