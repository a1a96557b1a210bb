/*
 * Holds what one alarm list row needs in a single object: the owning adapter, the row view, its
 * icon and text, the alarm record, and two integer positions.
 */
package com.zenvonia.CamCleaner;

import android.view.View;
import android.widget.ImageView;

import com.zenvonia.p2pComm.bean.BeanAlamRec;

class AlarmItemHolder {
    AlarmItemHolder(AlarmAdapter alarmAdapter, View itemView, String text, BeanAlamRec alarm, int index, int position, ImageView icon) {
        this.owner = alarmAdapter;
        this.itemView = itemView;
        this.text = text;
        this.alarmRecord = alarm;
        this.index = index;
        this.position = position;
        this.icon = icon;
    }

    final AlarmAdapter owner;
    BeanAlamRec alarmRecord;
    int index;
    View itemView;
    ImageView icon;
    String text;
    int position;
}
