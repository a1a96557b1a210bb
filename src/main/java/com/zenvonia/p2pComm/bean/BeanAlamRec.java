/*
 * Alarm record bean that round-trips to the alarm_recs table. ReadAlarmRecFromDB fills one from
 * the current cursor row. getValues leaves out _id so the database assigns it. getAlarmTime
 * formats the millisecond timestamp.
 */
package com.zenvonia.p2pComm.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An alarm raised by a camera. RECID and SevID are the device's message and notice IDs.
 */
public class BeanAlamRec
{
	private int id = 0;
	private int camId = 0;
	private int alarmType = 0;
	private int recId = 0;
	private int sevId = 0;
	/**
	 * Creation time by default; a record read from the database replaces it.
	 */
	private long alarmTime = System.currentTimeMillis();

	public static BeanAlamRec ReadAlarmRecFromDB(Cursor c)
	{
		BeanAlamRec rec = new BeanAlamRec();
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column.
		rec.id = c.getInt(c.getColumnIndexOrThrow("_id"));
		rec.camId = c.getInt(c.getColumnIndexOrThrow("cam_id"));
		rec.alarmType = c.getInt(c.getColumnIndexOrThrow("type"));
		rec.recId = c.getInt(c.getColumnIndexOrThrow("rec_id"));
		rec.sevId = c.getInt(c.getColumnIndexOrThrow("sev_id"));
		rec.alarmTime = c.getLong(c.getColumnIndexOrThrow("time"));
		return rec;
	}

	public ContentValues getValues()
	{
		ContentValues v = new ContentValues();
		v.put("cam_id", camId);
		v.put("type", alarmType);
		v.put("rec_id", recId);
		v.put("sev_id", sevId);
		v.put("time", alarmTime);
		return v;
	}

	public int getID() { return id; }
	public void setID(int id) { this.id = id; }
	public int getCamID() { return camId; }
	public void setCamID(int camId) { this.camId = camId; }
	public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
	public int getRECID() { return recId; }
	public void setRECID(int recId) { this.recId = recId; }
	public int getSevID() { return sevId; }
	public void setSevID(int sevId) { this.sevId = sevId; }

	public String getAlarmTime()
	{
		// Formatted in the default time zone, with Locale.US keeping the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(alarmTime));
	}
}
