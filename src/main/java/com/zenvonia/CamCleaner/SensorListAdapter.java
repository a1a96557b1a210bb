package com.zenvonia.CamCleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.P2PData433MSensor;

/**
 * Lists the device's sensors433. With no device, the list is empty.
 */
public class SensorListAdapter extends BaseAdapter {
    private Context context = null;
    private P2PCamDevice sensorData = null;

    public SensorListAdapter(Context context, P2PCamDevice sensorData) {
        this.context = context;
        this.sensorData = sensorData;
    }

    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.sensorData == null) {
            return 0;
        }
        return this.sensorData.sensors433.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null, and getView then draws a blank row.
        if (position >= 0 && position < this.sensorData.sensors433.size()) {
            return this.sensorData.sensors433.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call; the recycled view is not reused.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.lstitem_funitem, (ViewGroup) null);
        ImageView imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
        TextView itemText = (TextView) itemView.findViewById(R.id.lbItemName);


        P2PData433MSensor dt = (P2PData433MSensor) getItem(position);
        if (dt != null) {
            imgLogo.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fun_433m));
            // Code 0 rows get a status suffix in smaller text: "exists" when learning found an
            // existing code, otherwise "learning".
            if (dt.Code == 0) {
                if (this.sensorData.alarm433Info.isLearnGetAExistsCode()) {
                    itemText.setText(String.format("%s <%s>", dt.Name, itemView.getResources().getString(R.string.str_sensor_exists)));
                    // -65536 is ARGB 0xFFFF0000, opaque red.
                    itemText.setTextColor(-65536);
                } else {
                    itemText.setText(String.format("%s <%s>", dt.Name, itemView.getResources().getString(R.string.str_learning_sensor)));
                    itemText.setTextColor(itemView.getResources().getColor(R.color.clr_tabtxt_a));
                }
                itemText.setTextSize(11.0f);
            } else {
                itemText.setText(dt.Name);
                // -16777216 is ARGB 0xFF000000, opaque black.
                itemText.setTextColor(-16777216);
                itemText.setTextSize(14.0f);
            }
        } else {
            imgLogo.setImageDrawable(null);
            itemText.setText("");
        }
        return itemView;
    }
}
