/*
 * Shows the user's saved devices in a list and sends each tap to the right screen: live video,
 * plug, light, password or configuration. onCreate builds the adapter and binds the views before
 * it publishes the static instance. On each resume, if the phone is on a Wi-Fi network whose SSID
 * has the shape of a device UID and that device is unknown, the device is added. Other code
 * reaches the activity through getInstance and the post methods, which put a camera id, status or
 * frame bytes into Message objects for CamListHandler. Most menu and open methods read the shared
 * selectedCam, so it must be set first.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanSysCfg;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.CamDbHelper;
import com.zenvonia.p2pComm.tools.SnapshotPathHelper;

//显示主窗口
public class CamListActivity extends Activity implements
        View.OnClickListener, OnCamStatusListener {

    private ImageButton addButton = null;//添加摄像头按钮
    private ImageButton sehButton = null;//自动搜索摄像头按钮
    private ImageView logoView = null;//标记图标
    private TextView titleLabel;//标题标签
    private ListView camListView = null;//列表
    CamListAdapter adapter;//列表适配器
    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null whenever no
     * list activity is alive.
     */
    static CamListActivity instance = null;//摄像头列表窗体单例
    /**
     * Set by onCamSelected. openCam, showCamMenu, openPasswordSettings, openLightSettings and
     * openCamConfig all read it, and several of them dereference it without a null check.
     */
    P2PCamDevice selectedCam = null;//选中项

    // 单例获取摄像头列表窗体
    public static CamListActivity getInstance() {
        return instance;
    }

    private SnapshotPathHelper sdCardHelper;//SD卡目录路径帮助类

    /**
     * Filled as a side effect of isWifiCamNetwork; onResume reads it right after that call returns
     * true.
     */
    private String wifiSsid;//无线网络的SSID

    /**
     * Assigned only in onResume, and only on a camera Wi-Fi network, just before addCam uses it.
     */
    private AppContextHolder camManager;//摄像头管理类
    /**
     * Set by addCam; connectOrRetry dereferences it, so it needs an earlier addCam.
     */
    private P2PCamDevice currentCam;//当前选中摄像头
    private BeanCam newCam;//新摄像头实体

    // 添加P2P摄像头
    private void addCam(String uid) {
        newCam = new BeanCam();
        newCam.setUID(uid);
        // The manager returns the new camera's id, and getCam turns that id back into the live
        // device object. That object, not the bean, reports whether the camera is online.
        int camId = camManager.addCam(newCam);//通过管理类添加摄像头
        adapter.notifyDataSetChanged();//通知列表更新
        currentCam = camManager.getCam(camId);//获取添加后的摄像头实例
        Log.i("camlist", "在线：：" + currentCam.isOnline());//获取摄像头实例的在线状态
        // An offline camera gets a code 3 message for the handler, the same code connectOrRetry
        // sends. An online one is asked for its status at once.
        if (!currentCam.isOnline()) {
            Message msg = Message.obtain();
            msg.what = 3;
            // 发送界面消息
            handler.sendMessage(msg);
        } else {
            currentCam.refreshStatus();
        }

        showToast(getString(R.string.str_NewDeviceAdded) + uid);
    }

    // 无线UID验证
    private boolean isValidUid(String uid) {
        boolean bValid = true;

        // Two UID shapes are accepted, and any other length returns false. Over 25 characters, it
        // needs at least three dash parts: a first part longer than 3, a second of exactly 12 and
        // a third of exactly 6. A 6-character prefix gives 6+1+12+1+6 = 26 characters and passes.
        // A 4-character prefix gives only 24 characters and fails the length gate before the parts
        // are checked.
        if (uid.length() > 25) {
            String[] uidSplit = uid.split("-");
            if (uidSplit == null || uidSplit.length < 3)
                return false;
            if (uidSplit[0].length() > 3 && uidSplit[1].length() == 12
                    && uidSplit[2].length() == 6)
                return bValid;
        } else if (uid.length() == 15) {
            String[] uidSplit = uid.split("_");

            if (uidSplit == null || uidSplit.length < 3)
                return false;
            if (uidSplit[0].length() > 3 && uidSplit[0].equals("ZGCS"))
                return bValid;
        }
        return false;
    }

    // 无线网络验证
    private boolean isWifiCamNetwork() {
        if (isWifiConnected()) {
            // The SSID is stored even when it fails the UID check, but onResume only uses it after
            // a true result.
            wifiSsid = getWifiSsid();
            if (isValidUid(wifiSsid))
                return true;
        }
        return false;
    }

    // 获取无线网络SSID
    private String getWifiSsid() {
        String NetworkSsid = "";

        if (isWifiConnected()) {
            WifiManager wifiManager = (WifiManager) this
                    .getSystemService(WIFI_SERVICE);
            WifiInfo con_inf = wifiManager.getConnectionInfo();

            // WifiInfo.getSSID wraps a UTF-8 name in double quotes. They are stripped only when
            // both ends are quotes and the string is longer than 2, so "\"ZGCS_12345_6789\""
            // becomes ZGCS_12345_6789. When Wi-Fi is not connected the method returns the empty
            // string.
            NetworkSsid = con_inf.getSSID();
            int nLen = NetworkSsid.length();
            if (nLen > 2) {
                if (NetworkSsid.charAt(0) == '"'
                        && NetworkSsid.charAt(nLen - 1) == '"') {
                    NetworkSsid = NetworkSsid.substring(1, nLen - 1);
                }
            }
        }

        return NetworkSsid;
    }

    // 检测网络状况
    private boolean isWifiConnected() {
        ConnectivityManager con_mag = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This asks about the Wi-Fi interface in particular, not the active network, so it can
        // report true even while mobile data is the default route.
        NetworkInfo activeNetwork = con_mag
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = activeNetwork.isConnected();
        if (isConnected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the messages built below. Code 1 carries a camera id in arg1 and a status in arg2,
     * or a device in obj. Code 2 carries frame bytes in obj. Code 3 is sent for an offline camera.
     */
    private Handler handler = new CamListHandler(this);//消息处理事件

    // 向摄像头列表发送消息通知更新摄像头列表并回调handler更新界面
    public void postRefresh(int camId) {
        P2PCamDevice cam = AppContextHolder.getInstance().getCam(camId);

        // Only known cameras that are plugs get this refresh, always with status 0. postStatus
        // sends the same code for any id and performs no existence check.
        if (cam != null && cam.isPlug()) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = null;
            msg.arg1 = camId;
            msg.arg2 = 0;
            handler.sendMessage(msg);
        }
    }

    // 向摄像头列表发送消息通知更新摄像头状态并回调handler更新界面
    public void postStatus(int camId, int status) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = null;
        msg.arg1 = camId;
        msg.arg2 = status;
        handler.sendMessage(msg);
    }

    // 向摄像头列表发送消息通知更新摄像头帧数据并回调handler更新界面
    public void postFrame(int camId, int status, byte[] frameData) {
        Message msg = Message.obtain();
        msg.what = 2;
        // The caller's array itself, not a copy, travels in obj until the handler consumes it.
        msg.obj = frameData;
        msg.arg1 = camId;
        msg.arg2 = status;
        handler.sendMessage(msg);
    }

    //延迟发送handler消息
    public void postDelayedCam(int delay, P2PCamDevice cam) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = cam;
        // A delay of 0 posts the message at once, and any other value is in milliseconds. arg1 and
        // arg2 stay 0 because Message.obtain returns a cleared message.
        if (delay == 0)
            handler.sendMessage(msg);
        else
            handler.sendMessageDelayed(msg, delay);
    }

    //保存摄像头截屏
    public void saveSnapshot(Message msg) {
        // Expects msg.arg1 to hold a camera id and msg.obj to hold the JPEG bytes, as postFrame
        // builds them. It does nothing when storage is not ready or the id is unknown.
        if (sdCardHelper.isStorageReady()) {
            P2PCamDevice cam = AppContextHolder.getInstance().getCam(msg.arg1);
            if (cam != null) {
                // The snapshot path is derived from the camera UID. Reloading the thumbnail from
                // that same file lets the list row show the new image.
                String sFile = sdCardHelper.getSnapshotPath(cam.getUid());
                byte[] pixData = (byte[]) msg.obj;
                sdCardHelper.saveJpeg(sFile, pixData, pixData.length,
                        null, true);
                cam.loadThumbnail(sFile);
                adapter.notifyDataSetChanged();
            }
        }
    }
    //消息提示
    void showToast(String sMsg) {
        Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_LONG).show();
    }
    //选择当前item摄像头
    @Override
    public boolean onCamSelected(P2PCamDevice cam) {
        selectedCam = cam;
        showCamMenu();
        // Returns false on every path, as do onCamChanged and onLedToggled.
        return false;
    }
    //刷新列表
    public void refreshList() {
        // Code 1 with a null device and no delay asks the handler to redraw the list.
        postDelayedCam(0, null);
    }

    //改变摄像头状态
    @Override
    public boolean onCamChanged(P2PCamDevice cam) {
        // Offline cameras are ignored. The switch is flipped to the opposite of its current state,
        // and the list is redrawn only if setSwitch reports success.
        if (cam != null && cam.isOnline()) {
            if (cam.setSwitch(!cam.isSwitchOn()))
                adapter.notifyDataSetChanged();
        }
        return false;
    }
    //连接摄像头
    protected void connectOrRetry() {
        if (currentCam.isOnline()) {
            currentCam.refreshStatus();
        } else {
            Message msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
    //切换IR灯
    @Override
    public boolean onLedToggled(P2PCamDevice cam) {
        if (cam == null)
            return false;
        //判断摄像头类型
        switch (cam.getCamType()) {
            case 2:
                cam.toggleLight();
                adapter.notifyDataSetChanged();
                break;
            case 4:
                break;
            default:
                return false;
        }
        //设置开关IR灯
        cam.setIrLedOn((cam.irLedConfig.IRLED_Opened == 0) ? 1 : 0);
        adapter.notifyDataSetChanged();
        return false;
    }

    //打开密码设置
    void openPasswordSettings() {
        Intent intent = new Intent(this,
                CAmCfgSetAccPwdActivity.class);
        // The bean and its current password go to the password screen. selectedCam must be
        // non-null here.
        intent.putExtra("cam", selectedCam.camBean);
        intent.putExtra("curr_pwd", selectedCam.camBean.getPwd());
        startActivity(intent);
    }

    // 默认账号密码提示更改
    void promptPasswordChange() {
        // With no selected camera this does nothing. Both buttons receive this activity so their
        // handlers can act on selectedCam.
        if (selectedCam != null) {
            // 对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.str_ChangedPwdTips));
            builder.setTitle(selectedCam.getCamName());

            builder.setPositiveButton(getString(R.string.str_Change),
                    new PwdChangeClickListener(this));
            builder.setNegativeButton(getString(R.string.str_Skip),
                    new PwdSkipClickListener(this));
            builder.create().show();
        }
    }

    // 打开摄像头直播页
    void openCam() {
        // 判断摄像头类型
        if (selectedCam.isPlug()) {//插座
            Intent it = new Intent(this,
                    PlugMacinActivity.class);
            it.putExtra("cam", selectedCam.getCam());
            startActivity(it);
        } else if (selectedCam.isLight()) {//灯
            Intent it = new Intent(this,
                    LightMainActivity.class);
            it.putExtra("cam", selectedCam.getCam());
            startActivity(it);
        } else if (!selectedCam.isVideoCam()) {
            showCamMenu();
        } else {
            // A link mode below 1 is treated as no usable connection: the user sees a timeout
            // message and the connection is closed before any media is requested.
            if (selectedCam.getLinkMode() < 1 && selectedCam.getLinkMode() < 1) {
                showToast(getResources().getString(
                        R.string.stralm_network_timeout));
                selectedCam.closeConnection();
                return;
            }

            // Media is prepared before the live request, and the queue starts only after
            // setLiveMode succeeds. A failed request closes the connection and no screen opens.
            selectedCam.prepareMedia();
            //请求打开视频流
            if (!selectedCam.setLiveMode(true, false)) {
                showToast(getResources().getString(R.string.stralm_RequMediaErr));
                selectedCam.closeConnection();
                return;
            }
            selectedCam.startMediaQueue();

            Intent it = new Intent(this,
                    CamLiveActivity.class);
            //把当前摄像头实体打包路由跳转到CamLiveActivity进入视频直播主界面
            it.putExtra("cam", selectedCam.getCam());
            // Request code 1 makes onActivityResult stop all media on this camera when the live
            // screen returns.
            startActivityForResult(it, 1);
        }
    }

    //绑定视图
    void bindViews() {
        addButton = (ImageButton) this.findViewById(R.id.btnAdd);
        sehButton = (ImageButton) this.findViewById(R.id.btnSeh);
        camListView = (ListView) this.findViewById(R.id.lstFun);
        logoView = (ImageView) this.findViewById(R.id.imgLogo);
        titleLabel = (TextView) this.findViewById(R.id.lbTitle);

        addButton.setOnClickListener(this);
        sehButton.setOnClickListener(this);
        logoView.setOnClickListener(this);
        titleLabel.setOnClickListener(this);

        // The adapter must already exist, which onCreate ensures. Setting statusListener routes
        // row callbacks such as onCamSelected and onLedToggled back to this activity.
        camListView.setAdapter(adapter);
        adapter.statusListener = this;
        camListView.setOnItemClickListener(new CamItemClickListener(this));
        // 绑定长按事件
        bindLongClick();
    }

    void showCamMenu() {
        if (selectedCam != null) {
            String[] sItems;
            // 多功能摄像头菜单
            if (selectedCam.getP2PVersion() < 2) {
                sItems = new String[]{
                        getResources().getString(R.string.str_EditCamera),
                        getResources().getString(R.string.str_DelCamera),
                        getResources().getString(R.string.str_ReCnnt)};
            } else {
                if (selectedCam.irLedConfig.SupportLEDRGBW()) {//支持灯控
                    if (selectedCam.irLedConfig.SupportRelay()) //支持继电器控制
                    {
                        sItems = new String[]{
                                getResources().getString(R.string.str_EditCamera),
                                getResources().getString(R.string.str_DelCamera),
                                getResources().getString(R.string.str_ReCnnt),
                                getResources().getString(R.string.str_advance),
                                "灯控",
                                (selectedCam.irLedConfig.isRelayON()) ? "继电器关闭" : "继电器开启"};
                    } else {
                        sItems = new String[]{
                                getResources().getString(R.string.str_EditCamera),
                                getResources().getString(R.string.str_DelCamera),
                                getResources().getString(R.string.str_ReCnnt),
                                getResources().getString(R.string.str_advance), "灯控"};
                    }

                } else { //不支持灯控
                    sItems = new String[]{
                            getResources().getString(R.string.str_EditCamera),
                            getResources().getString(R.string.str_DelCamera),
                            getResources().getString(R.string.str_ReCnnt),
                            getResources().getString(R.string.str_advance)};
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(selectedCam.getCamName());
            builder.setItems(sItems, new CamMenuClickListener(this));
            builder.setNegativeButton(
                    getResources().getString(R.string.str_Cancel),
                    new CamMenuCancelListener(this));//取消事件
            builder.show();
        }
    }

    //绑定长按事件
    void bindLongClick() {
        camListView.setOnItemLongClickListener(new CamItemLongClickListener(this));//ListView 长按事件监听器
    }

    //打开灯光设置
    void openLightSettings() {
        Intent intent = new Intent(this,
                LightMainActivity.class);
        intent.putExtra("cam", selectedCam.getCam());
        startActivity(intent);
    }

    //打开配置设置
    void openConfigFun() {
        Intent intent = new Intent(this,
                CamConfigFunActivity.class);
        intent.putExtra("cam", selectedCam.getCam());
        startActivity(intent);
    }

    //打开摄像机配置
    public void openCamConfig() {
        // A camera with pending configuration reloads it before the config screen opens.
        if (selectedCam.configPending) {
            selectedCam.reloadCfg();
        }
        openConfigFun();
    }

    //通知更新列表
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    //返回结果回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Code 0 refreshes only on RESULT_OK with a "cam" extra present. Codes 2 (search) and 3
        // refresh unconditionally, and code 1 (live view) stops the selected camera's media.
        if (requestCode == 0
                && resultCode == Activity.RESULT_OK) {
            BeanCam cam = (BeanCam) intent
                    .getSerializableExtra("cam");
            if (cam != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (1 == requestCode) {
            if (selectedCam != null)
                selectedCam.stopAllMedia();
        }
        if (2 == requestCode) {
            adapter.notifyDataSetChanged();
        }
        if (3 == requestCode) {
            adapter.notifyDataSetChanged();
        }
    }

    //点击回调事件
    @Override
    public void onClick(View v) {
        if (v == sehButton) {//搜索
            Intent it = new Intent(this, CamSehActivity.class);
            startActivityForResult(it, 2);
        } else if (v == addButton) {//添加
            Intent it = new Intent(this, CamAddSelectAvtivity.class);
            startActivity(it);
        } else if (v == logoView) {
            // The logo taps have no time window. Every third tap flips the global online-users
            // display and resets the count.
            logoClickCount += 1;//标记按钮点击加1
            if (logoClickCount > 2) {
                P2PCamDevice.showOnlineUsers = !P2PCamDevice.showOnlineUsers;
                this.adapter.notifyDataSetChanged();
                logoClickCount = 0;
            }
        } else if (v == titleLabel) {//当前标题标签
            long titleTapNow = System.currentTimeMillis();
            // A tap more than 3000 ms after the previous one restarts the count at 1. The first
            // tap always restarts it because titleTapTime begins at 0. For example, taps at 0,
            // 1500 and 2800 ms count 1, 2, 3 and switch the decoder.
            if ((titleTapNow - titleTapTime) > 3000) {//点击间隔时间超过3秒
                titleTapCount = 1;
            } else {
                titleTapCount += 1;
            }
            titleTapTime = titleTapNow;
            if (titleTapCount > 2) {//点击超过2次
                BeanSysCfg bsc = CamDbHelper.getInstance().getSysCfg(
                        "h264dec_type");//获取当前H264解码方式

                // A stored value ending in "S" switches to "H" with decode mode 2, and anything
                // else switches to "S" with mode 0. The choice is saved so it persists.
                if (bsc.m_strValue.endsWith("S")) {
                    showToast(this.getString(R.string.str_H264DecoderUserHardware));
                    bsc.m_strValue = "H";
                    nvcP2PComm.m_nDecodeMode = 2;
                } else {
                    showToast(this.getString(R.string.str_H264DecoderUserSoftware));
                    bsc.m_strValue = "S";
                    nvcP2PComm.m_nDecodeMode = 0;
                }

                CamDbHelper.getInstance().saveSysCfg(bsc);
                titleTapCount = 0;
                titleTapTime = 0;
            }
        }
    }

    private int logoClickCount = 0;
    private int titleTapCount = 0;
    private long titleTapTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_list);
        sdCardHelper = new SnapshotPathHelper(this); // SD卡路径
        if (!sdCardHelper.isStorageReady()) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.stralm_NoSDCard),
                    Toast.LENGTH_LONG).show();
        }

        // 列表适配器
        adapter = new CamListAdapter(getApplicationContext(), this);// listener来自onCamStatusListener 实现摄像头状态监听
        // 绑定事件
        bindViews();

        // 获取摄像头列表单例实例,用于使用非静态方法
        instance = this;

        logoClickCount = 0;
    }

    //销毁
    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    //返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity mainInst = MainActivity.getInstance();
            if (mainInst != null) {
                // The back key is handed to MainActivity and consumed. Without a MainActivity
                // instance, the default back handling runs.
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
    protected void onResume() {
        super.onResume();

        if (isWifiCamNetwork()) {
            camManager = AppContextHolder.getInstance();
            // The lookup is keyed by the SSID string, so returning to the same camera's Wi-Fi does
            // not add it a second time.
            if (!camManager.hasCam(wifiSsid)) {
                addCam(wifiSsid);
            }
        }
    }
}
