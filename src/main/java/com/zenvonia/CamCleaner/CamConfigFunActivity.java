/*
 * Three parallel arrays define the menu: index i gives row i's icon, its title and the screen it
 * opens, so the arrays must keep the same length and order. onCreate builds one SimpleAdapter row
 * for each entry. A click opens SCREENS[position] with the camera bean, and for the password
 * screen also passes the current password.
 */
package com.zenvonia.CamCleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the settings screens of one camera and opens the picked one with the camera.
 */
public class CamConfigFunActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * The row count comes from ICONS.length, and NAMES and SCREENS are read with the same index.
     */
    private static final int[] ICONS = {R.drawable.fun_alarm, R.drawable.fun_ddns, R.drawable.fun_email, R.drawable.fun_wifi, R.drawable.fun_433m, R.drawable.fun_pwd};
    private static final int[] NAMES = {R.string.strfun_alarm, R.string.strfun_ddns, R.string.strfun_email, R.string.strfun_wifi, R.string.strfun_433m, R.string.strfun_pwd};
    private static final Class[] SCREENS = {CamCfgAlarmActivity.class, CamCfgDDNSActivity.class, CamCfgEMailActivity.class, CamCfgDevWifiSetupActivity.class, CamCfg433MActivity.class, CAmCfgSetAccPwdActivity.class};
    private BeanCam camera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cam_config_fun);
        this.camera = (BeanCam) getIntent().getSerializableExtra("cam");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < ICONS.length; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("logo", ICONS[i]);
            row.put("name", getString(NAMES[i]));
            rows.add(row);
        }
        ListView funList = (ListView) findViewById(R.id.lstFun);
        // The keys "logo" and "name" map, in order, to the image view and the label view.
        funList.setAdapter(new SimpleAdapter(this, rows, R.layout.lstitem_funitem, new String[]{"logo", "name"}, new int[]{R.id.imgLogo, R.id.lbItemName}));
        funList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The device's own bean holds the current password, which the extra may predate.
        P2PCamDevice device = AppContextHolder.getInstance().getCam(this.camera.getID());
        // Falls back to the bean from the extra when the camera is not registered.
        BeanCam cam = device != null ? device.getCam() : this.camera;
        Intent intent = new Intent(this, SCREENS[position]);
        intent.putExtra("cam", cam);
        // Only the password screen gets "curr_pwd"; for example, position 5 passes cam.getPwd().
        if (SCREENS[position] == CAmCfgSetAccPwdActivity.class) {
            intent.putExtra("curr_pwd", cam.getPwd());
        }
        startActivity(intent);
    }
}
