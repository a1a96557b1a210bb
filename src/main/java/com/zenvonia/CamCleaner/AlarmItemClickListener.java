/*
 * Forwards a tap on an alarm list row to the adapter, together with the alarm record stored as the
 * tapped view's tag.
 */
package com.zenvonia.CamCleaner;

import android.view.View;

import com.zenvonia.p2pComm.bean.BeanAlamRec;

class AlarmItemClickListener implements View.OnClickListener {
    AlarmItemClickListener(AlarmAdapter alarmAdapter) {
        this.owner = alarmAdapter;
    }

    final AlarmAdapter owner;

    @Override
    public void onClick(View v) {
        BeanAlamRec bean = (BeanAlamRec) v.getTag();
        this.owner.onAlarmClicked(bean, v);
    }
}
