/*
 * Backs the alarm list: setAlarms turns stored alarm records into rows, getView binds each row and
 * picks its icon, and clicks come back into onAlarmClicked. The selection is a set of record IDs,
 * not positions, so it is not tied to which row view shows a record. Entering or leaving edit mode
 * empties the selection. Outside edit mode a click clears the camera's alarm and asks a live
 * camera list to refresh. Every change ends with notifyDataSetChanged, so getView redraws all
 * icons from the current state.
 */
package com.zenvonia.CamCleaner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.P2PCamDevice;
import com.zenvonia.p2pComm.bean.BeanAlamRec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Alarm rows. The icon is green when the row is selected in edit mode, red while the camera's
 * alarm is not cleared, grey once it is.
 */
class AlarmAdapter extends BaseAdapter {
    AlarmAdapter(CamAlarmView camAlarmView) {
        this.activeView = camAlarmView;
    }

    /**
     * True in edit mode: a click toggles the row's selection.
     */
    boolean editMode = false;
    final CamAlarmView activeView;
    private final List<AlarmItemHolder> items = new ArrayList<>();
    /**
     * Holds record IDs, not row positions. Because it is a set, selecting all twice adds nothing
     * twice.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    /**
     * One listener instance serves every row. getView puts each row's record in the row's tag.
     */
    private final AlarmItemClickListener clickListener = new AlarmItemClickListener(this);
    private final AlarmItemLongClickListener longClickListener = new AlarmItemLongClickListener(this);

    void setAlarms(List<BeanAlamRec> alarms) {
        items.clear();
        for (int i = 0; i < alarms.size(); i++) {
            BeanAlamRec alarm = alarms.get(i);
            P2PCamDevice cam = AppContextHolder.getInstance().getCam(alarm.getCamID());
            // A camera that is no longer known gives only the time. For example, name "Door" and
            // time t give "Door\nt".
            String text = (cam == null ? "" : cam.getCamName() + "\n") + alarm.getAlarmTime();
            items.add(new AlarmItemHolder(this, null, text, alarm, i, i, null));
        }
        notifyDataSetChanged();
    }

    void setEditMode(boolean on) {
        editMode = on;
        // The selection is dropped both on entering and on leaving edit mode, so every edit
        // session starts empty.
        selectedIds.clear();
        notifyDataSetChanged();
    }

    void selectAll() {
        for (AlarmItemHolder holder : items)
            selectedIds.add(holder.alarmRecord.getID());
        notifyDataSetChanged();
    }

    List<Integer> getSelectedIds() {
        // Returns a copy, so clicks that change the set later do not touch the list a caller is
        // iterating, such as the delete worker thread.
        return new ArrayList<>(selectedIds);
    }

    void onAlarmClicked(BeanAlamRec alarm, View v) {
        if (editMode) {
            // remove returns false when the ID was not selected, so one line toggles: a selected
            // ID is removed, any other ID is added.
            if (!selectedIds.remove(alarm.getID()))
                selectedIds.add(alarm.getID());
        } else {
            P2PCamDevice cam = AppContextHolder.getInstance().getCam(alarm.getCamID());
            if (cam != null)
                cam.clearAlarm();
            CamListActivity camList = CamListActivity.getInstance();
            // The camera list may not exist; only a live instance is refreshed.
            if (camList != null)
                camList.refreshList();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos).alarmRecord;
    }

    @Override
    public long getItemId(int pos) {
        // The position is returned as the ID, so IDs are not stable across setAlarms.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View row = convertView;
        // Listeners are attached only when a row is inflated. Recycled rows already carry them.
        if (row == null) {
            row = LayoutInflater.from(activeView).inflate(R.layout.lstitem_alarm, parent, false);
            row.setOnClickListener(clickListener);
            row.setOnLongClickListener(longClickListener);
        }
        AlarmItemHolder holder = items.get(pos);
        // The holder is pointed at whichever view now shows it, because recycled views move
        // between positions.
        holder.itemView = row;
        holder.icon = (ImageView) row.findViewById(R.id.imgAlarm);
        ((TextView) row.findViewById(R.id.lbAlarmText)).setText(holder.text);
        row.setTag(holder.alarmRecord);

        BeanAlamRec alarm = holder.alarmRecord;
        P2PCamDevice cam = AppContextHolder.getInstance().getCam(alarm.getCamID());
        // Selection takes priority over alarm state, but only in edit mode. A selection cannot
        // outlast edit mode, because setEditMode clears it.
        if (editMode && selectedIds.contains(alarm.getID()))
            holder.icon.setImageResource(R.drawable.alarm_sel);
        else if (cam != null && cam.isAlarmTriggered())
            holder.icon.setImageResource(R.drawable.alarm_on);
        else
            holder.icon.setImageResource(R.drawable.alarm_off);
        return row;
    }
}
