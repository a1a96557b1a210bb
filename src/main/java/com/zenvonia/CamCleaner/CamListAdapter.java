/*
 * Binds the shared camera list of AppContextHolder to rows and routes the row buttons back to an
 * OnCamStatusListener. Every getView reads its camera afresh, so notifyDataSetChanged is enough to
 * show new names, status, LED or switch states. Each button carries its camera as a tag, which is
 * how onClick knows which row was pressed.
 */
package com.zenvonia.CamCleaner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;

/**
 * Lists every camera of AppContextHolder: thumbnail, name (the UID while unnamed), status text,
 * and LED, switch and menu buttons that call statusListener.
 */
public class CamListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    OnCamStatusListener statusListener;

    public CamListAdapter(Context context, OnCamStatusListener statusListener) {
        this.context = context;
        this.statusListener = statusListener;
    }

    @Override
    public int getCount() {
        // The count and the items come from the live list, not a copy, so adding or removing a
        // camera there changes what the adapter reports.
        return AppContextHolder.getInstance().getCams().size();
    }

    @Override
    public Object getItem(int position) {
        return AppContextHolder.getInstance().getCams().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is, and every field below is overwritten so nothing from
        // its earlier camera remains.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.lstitem_cam, parent, false);
        P2PCamDevice cam = (P2PCamDevice) getItem(position);

        Bitmap thumb = cam.getThumbnail();
        ImageView thumbView = (ImageView) view.findViewById(R.id.imgThumb);
        // Without a thumbnail the stock image is set, which also clears a bitmap left over in a
        // recycled row.
        if (thumb != null)
            thumbView.setImageBitmap(thumb);
        else
            thumbView.setImageResource(R.drawable.cam_thumb);

        String name = cam.getCamName();
        ((TextView) view.findViewById(R.id.lbCamName)).setText(name.isEmpty() ? cam.getUid() : name);
        ((TextView) view.findViewById(R.id.lbCamStatus)).setText(cam.getStatusText());

        // Any nonzero IRLED_Opened counts as on.
        bindButton(view, R.id.btnCamLed, cam).setImageResource(
                cam.irLedConfig.IRLED_Opened != 0 ? R.drawable.led_on : R.drawable.led_off);
        bindButton(view, R.id.btnCamSwitch, cam).setImageResource(
                cam.isSwitchOn() ? R.drawable.switch_on : R.drawable.switch_off);
        bindButton(view, R.id.btnCamMenu, cam);
        return view;
    }

    private ImageButton bindButton(View row, int id, P2PCamDevice cam) {
        ImageButton button = (ImageButton) row.findViewById(id);
        // The tag is set again on every bind, because the buttons of a recycled row would
        // otherwise still point at the previous camera.
        button.setTag(cam);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        P2PCamDevice cam = (P2PCamDevice) v.getTag();
        // Any button that is neither the menu nor the switch is taken as the LED button, and the
        // listener's boolean results are ignored.
        if (v.getId() == R.id.btnCamMenu)
            statusListener.onCamSelected(cam);
        else if (v.getId() == R.id.btnCamSwitch)
            statusListener.onCamChanged(cam);
        else
            statusListener.onLedToggled(cam);
    }
}
