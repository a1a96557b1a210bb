/*
 * Media record bean that round-trips to media_recs. The Setup methods fill a fresh record through
 * setup, which also stamps the current time. ReadMediaRecFromDB loads one from a cursor row.
 * getValues leaves out _id so the database assigns it.
 */
package com.zenvonia.p2pComm.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A snapshot or recording of a camera. Type 1 is a local file, type 2 a download of a file on the
 * camera's SD card; status 0 is unfinished, 1 done.
 */
public class BeanMediaRec
{
	private int id = 0;
	private int camId = 0;
	private int mediaType = 1;
	/**
	 * Defaults to done; only SetupNewDownload starts a record as unfinished (0).
	 */
	private int status = 1;
	private String mediaPath = "";
	private String fileName = "";
	private long mediaTime = System.currentTimeMillis();

	private void setup(String path, String name, BeanCam cam, int type, int stat)
	{
		mediaPath = path;
		fileName = name;
		// cam must not be null, or this throws NullPointerException.
		camId = cam.getID();
		mediaType = type;
		status = stat;
		// Restamped on every setup, so a reused bean takes the time of its last setup.
		mediaTime = System.currentTimeMillis();
	}

	public void SetupNewImageSnapshotJPG(String path, BeanCam cam)
	{
		// The file name is the path's last component, for example dir/snap.jpg gives snap.jpg.
		// Snapshots and local recordings get the same type 1 and status 1.
		setup(path, new File(path).getName(), cam, 1, 1);
	}

	public void SetupNewRecordAsf(String path, BeanCam cam)
	{
		setup(path, new File(path).getName(), cam, 1, 1);
	}

	/**
	 * fileName is the path of the file on the camera's SD card.
	 */
	public void SetupNewDownload(String path, String fileName, BeanCam cam)
	{
		setup(path, fileName, cam, 2, 0);
	}

	public static BeanMediaRec ReadMediaRecFromDB(Cursor c)
	{
		BeanMediaRec rec = new BeanMediaRec();
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column.
		rec.id = c.getInt(c.getColumnIndexOrThrow("_id"));
		rec.camId = c.getInt(c.getColumnIndexOrThrow("cam_id"));
		rec.mediaType = c.getInt(c.getColumnIndexOrThrow("type"));
		rec.status = c.getInt(c.getColumnIndexOrThrow("status"));
		rec.mediaPath = c.getString(c.getColumnIndexOrThrow("path"));
		rec.fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
		rec.mediaTime = c.getLong(c.getColumnIndexOrThrow("time"));
		return rec;
	}

	public ContentValues getValues()
	{
		ContentValues v = new ContentValues();
		v.put("cam_id", camId);
		v.put("type", mediaType);
		v.put("status", status);
		v.put("path", mediaPath);
		v.put("file_name", fileName);
		v.put("time", mediaTime);
		return v;
	}

	public int getID() { return id; }
	public void setID(int id) { this.id = id; }
	public String getMediaPath() { return mediaPath; }
	public String getFileName() { return fileName; }
	public void setStatus(int status) { this.status = status; }

	public String getMediaTime()
	{
		// Formatted in the default time zone, with Locale.US keeping the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(mediaTime));
	}
}
