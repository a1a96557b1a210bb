/*
 * List adapter that shows the device's sensors433 entries as rows with a fixed icon and the sensor
 * name. Count and items are read straight from the device's list on each call, so a refresh shows
 * whatever the device holds at that moment. A sensor whose Code is 0 gets a bracketed status
 * suffix in 11sp text; any other sensor shows its plain name in black 14sp text.
 */
package com.zenvonia.CamCleaner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PData433MSensor;

public class SensorListAdapter extends BaseAdapter {
    private Context context = null;
    private P2PCamDevice device = null;

    public SensorListAdapter(Context context, P2PCamDevice device) {
        this.context = context;
        this.device = device;
    }

    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no device the list is simply empty, so getItem and getView are not asked for rows.
        if (this.device == null) {
            return 0;
        }
        return this.device.sensors433.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null, which getView draws as a blank row with no icon.
        if (position >= 0 && position < this.device.sensors433.size()) {
            return this.device.sensors433.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call; the recycled view passed in is ignored.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.lstitem_funitem, null);
        ImageView imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
        TextView itemText = (TextView) itemView.findViewById(R.id.lbItemName);


        P2PData433MSensor sensor = (P2PData433MSensor) getItem(position);
        if (sensor != null) {
            imgLogo.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fun_433m));
            if (sensor.Code == 0) {
                // The suffix depends on the device's shared learn state rather than on this
                // sensor, so every Code 0 row shows the same suffix and colour.
                if (this.device.alarm433Info.isLearnGetAExistsCode()) {
                    itemText.setText(String.format("%s <%s>", sensor.Name, itemView.getResources().getString(R.string.str_sensor_exists)));
                    itemText.setTextColor(Color.RED);
                } else {
                    itemText.setText(String.format("%s <%s>", sensor.Name, itemView.getResources().getString(R.string.str_learning_sensor)));
                    itemText.setTextColor(itemView.getResources().getColor(R.color.clr_tabtxt_a));
                }
                itemText.setTextSize(11.0f);
            } else {
                itemText.setText(sensor.Name);
                itemText.setTextColor(Color.BLACK);
                itemText.setTextSize(14.0f);
            }
        } else {
            imgLogo.setImageDrawable(null);
            itemText.setText("");
        }
        return itemView;
    }
}
