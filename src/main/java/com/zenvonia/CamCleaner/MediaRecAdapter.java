/*
 * Adapter for local media records. It holds BeanMediaRec copies in its own list, filled from a
 * cursor by setCursor.
 */
package com.zenvonia.CamCleaner;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvonia.p2pComm.bean.BeanMediaRec;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the media records: file name over time. The rows are read out of the cursor, so the
 * view closing it later does not leave the list on a closed cursor.
 */
class MediaRecAdapter extends BaseAdapter {
    private final Context context;
    private final List<BeanMediaRec> records = new ArrayList<>();

    MediaRecAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads every row from the first one and leaves the cursor after the last row. It neither
     * closes the cursor nor calls notifyDataSetChanged, so the caller does both. An empty cursor
     * leaves the list empty.
     */
    void setCursor(Cursor c) {
        // Old rows are dropped first, so each call replaces the list instead of adding to it.
        records.clear();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            records.add(BeanMediaRec.ReadMediaRecFromDB(c));
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int pos) {
        // An out-of-range position gives null rather than an exception.
        return pos >= 0 && pos < records.size() ? records.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BeanMediaRec rec = records.get(pos);
        ((TextView) view.findViewById(android.R.id.text1)).setText(rec.getFileName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(rec.getMediaTime());
        return view;
    }
}
