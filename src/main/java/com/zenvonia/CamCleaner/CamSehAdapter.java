/*
 * Keeps the LAN search results in its own list, apart from the saved cameras, and shows them in
 * the stock two-line row. clear and add change the list without notifying, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.zenvonia.CamCleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices found by LAN search, one row per UID: the UID, then the IP and whether it is added.
 */
public class CamSehAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list holds at most one device per UID, compared ignoring case.
     */
    private List<SehDevice> devices = new ArrayList<SehDevice>();

    public CamSehAdapter(Context context) {
        this.context = context;
    }

    void clear() {
        devices.clear();
    }

    void add(SehDevice device) {
        // A duplicate UID is dropped, so the first reply's IP stays shown even if a later reply
        // gives another one. Each add scans the whole list once.
        for (SehDevice item : devices) {
            if (item.uid.equalsIgnoreCase(device.uid))
                return;
        }
        devices.add(device);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        SehDevice device = devices.get(position);
        String info = SehDevice.ipToString(device.ip);
        // This is asked on every bind, so a device added to the camera list shows as added at the
        // next redraw.
        if (device.isAdded())
            info += " (" + context.getString(R.string.str_SehAdded) + ")";
        ((TextView) view.findViewById(android.R.id.text1)).setText(device.getBarCode());
        ((TextView) view.findViewById(android.R.id.text2)).setText(info);
        return view;
    }
}
