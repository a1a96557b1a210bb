/*
 * Builds file paths under one root directory, with a subfolder for each camera UID, and writes
 * JPEG bytes to them. The constructor fixes the root once: external app storage when it is
 * available, internal files storage otherwise. Every path method joins onto that root. Snapshot
 * and record paths create the camera folder first and name the file by the current time, while the
 * logo path uses a fixed name and creates nothing.
 */
package com.zenvonia.p2pComm.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths of snapshots, recordings and logos, one folder per camera UID in the app's own storage.
 */
public class SnapshotPathHelper
{
	private final File root;

	public SnapshotPathHelper(Context context)
	{
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the fallback to
		// the internal files directory keeps root non-null for every later call.
		root = (dir != null) ? dir : context.getFilesDir();
	}

	public boolean isStorageReady()
	{
		return root.canWrite();
	}

	public void createCamDir(String uid)
	{
		new File(root, uid).mkdirs();
	}

	/**
	 * A new time-stamped file on every call.
	 */
	public String getSnapshotPath(String uid)
	{
		return newFilePath(uid, ".jpg");
	}

	public String getLogoPath(String uid)
	{
		return new File(new File(root, uid), "logo.jpg").getPath();
	}

	/**
	 * A new time-stamped file on every call.
	 */
	public String getRecordPath(String uid)
	{
		return newFilePath(uid, ".asf");
	}

	private String newFilePath(String uid, String extension)
	{
		// The folder is made here so a caller can open the returned path for writing without
		// creating it first.
		createCamDir(uid);
		// Locale.US keeps the digits ASCII whatever the device locale, and the year-to-millisecond
		// field order makes the names sort in time order.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(new File(root, uid), name + extension).getPath();
	}

	public boolean fileExists(String path)
	{
		return new File(path).exists();
	}

	/**
	 * Without overwrite an existing file is kept and false returned. On success the path is
	 * appended to info when it is given.
	 */
	public boolean saveJpeg(String path, byte[] data, int len, StringBuffer info, boolean overwrite)
	{
		File file = new File(path);
		if( !overwrite && file.exists() )
			return false;
		// Parent folders are created first, so a path whose camera folder does not exist yet can
		// still be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data, 0, len);
		}
		catch (IOException e)
		{
			// A write failure returns false and leaves info unchanged; a partly written file is
			// not removed.
			return false;
		}
		if( info != null )
			info.append(path);
		return true;
	}
}
