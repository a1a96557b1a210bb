/*
 * Singleton SQLiteOpenHelper tied to the application context. It creates four tables in onCreate
 * at schema version 1. Record beans build their own ContentValues and cursor readers, while
 * cameras are converted here. Each add method writes the new row id back onto the bean, so later
 * update and delete calls can find the row. Record queries sort newest first by time and then by
 * _id, and settings are replaced in place by key.
 */
package com.zenvonia.p2pComm.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvonia.p2pComm.AppContextHolder;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.bean.BeanSysCfg;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: cameras, media records, alarm records and system settings.
 */
public class CamDbHelper extends SQLiteOpenHelper
{
	private static CamDbHelper instance = null;
	private final Context context;

	private CamDbHelper(Context context)
	{
		// Version 1, and onUpgrade does nothing, so raising the version would not change existing
		// tables.
		super(context, "camcleaner.db", null, 1);
		this.context = context;
	}

	public static CamDbHelper getInstance()
	{
		return getInstance(AppContextHolder.appContext);
	}

	/**
	 * A new application (a restart of the app) gets its own helper.
	 */
	public static synchronized CamDbHelper getInstance(Context context)
	{
		// Keyed on the application context, so the singleton keeps no Activity. A different
		// application context gets a new helper.
		Context app = context.getApplicationContext();
		// synchronized keeps two threads from each building a helper for the same context.
		if( instance == null || instance.context != app )
			instance = new CamDbHelper(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// _id is AUTOINCREMENT, so real ids start at 1 and a bean's default 0 matches no row.
		// Booleans are stored as 0 or 1, and times as millisecond integers.
		db.execSQL("CREATE TABLE cams (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT,"
				+ " user TEXT, pwd TEXT, cam_type INTEGER, image_path TEXT, need_update_name INTEGER,"
				+ " push_enabled INTEGER)");
		db.execSQL("CREATE TABLE media_recs (_id INTEGER PRIMARY KEY AUTOINCREMENT, cam_id INTEGER,"
				+ " type INTEGER, status INTEGER, path TEXT, file_name TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE alarm_recs (_id INTEGER PRIMARY KEY AUTOINCREMENT, cam_id INTEGER,"
				+ " type INTEGER, rec_id INTEGER, sev_id INTEGER, time INTEGER)");
		// cfg_key is the primary key, so saveSysCfg's replace keeps one row per key.
		db.execSQL("CREATE TABLE sys_cfg (cfg_key TEXT PRIMARY KEY, cfg_value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	private static ContentValues camValues(BeanCam cam)
	{
		ContentValues v = new ContentValues();
		v.put("uid", cam.getUID());
		v.put("name", cam.getName());
		v.put("user", cam.getUser());
		v.put("pwd", cam.getPwd());
		v.put("cam_type", cam.getCamType());
		v.put("image_path", cam.getImagePath());
		v.put("need_update_name", cam.isNeedUpdateCamName() ? 1 : 0);
		v.put("push_enabled", cam.isDeviceEnablePush() ? 1 : 0);
		return v;
	}

	/**
	 * The new row's id is also set on the bean.
	 */
	public int addCam(BeanCam cam)
	{
		// insert returns the new row id, or -1 when it fails, and that value becomes the bean's id
		// either way.
		cam.setID((int) getWritableDatabase().insert("cams", null, camValues(cam)));
		return cam.getID();
	}

	public void updateCam(BeanCam cam)
	{
		// The row is matched by the bean's id, so the bean must come from addCam or getAllCams.
		getWritableDatabase().update("cams", camValues(cam), "_id=?", new String[]{String.valueOf(cam.getID())});
	}

	public void deleteCam(int id)
	{
		getWritableDatabase().delete("cams", "_id=?", new String[]{String.valueOf(id)});
	}

	public List<BeanCam> getAllCams()
	{
		List<BeanCam> cams = new ArrayList<BeanCam>();
		// Ordered by _id, so cameras come back in the order they were added.
		Cursor c = getReadableDatabase().query("cams", null, null, null, null, null, "_id");
		while( c.moveToNext() )
		{
			BeanCam cam = new BeanCam();
			cam.setID(c.getInt(c.getColumnIndexOrThrow("_id")));
			cam.setUID(c.getString(c.getColumnIndexOrThrow("uid")));
			cam.setName(c.getString(c.getColumnIndexOrThrow("name")));
			cam.setUser(c.getString(c.getColumnIndexOrThrow("user")));
			cam.setPwd(c.getString(c.getColumnIndexOrThrow("pwd")));
			cam.setCamType(c.getInt(c.getColumnIndexOrThrow("cam_type")));
			cam.setImagePath(c.getString(c.getColumnIndexOrThrow("image_path")));
			cam.setNeedUpdateCamName(c.getInt(c.getColumnIndexOrThrow("need_update_name")) != 0);
			cam.SetDevicePushEnabled(c.getInt(c.getColumnIndexOrThrow("push_enabled")) != 0);
			cams.add(cam);
		}
		c.close();
		return cams;
	}

	/**
	 * The new row's id is also set on the record.
	 */
	public long addMediaRec(BeanMediaRec rec)
	{
		long id = getWritableDatabase().insert("media_recs", null, rec.getValues());
		// The long row id is narrowed to int for the bean.
		rec.setID((int) id);
		return id;
	}

	public void updateMediaRec(BeanMediaRec rec)
	{
		getWritableDatabase().update("media_recs", rec.getValues(), "_id=?", new String[]{String.valueOf(rec.getID())});
	}

	public void deleteMediaRec(int id)
	{
		getWritableDatabase().delete("media_recs", "_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * camId 0 means all cameras; newest first.
	 */
	public Cursor queryMediaRecs(int type, int camId)
	{
		// The null literal can't be an int, so this reaches the Integer overload with no status
		// filter.
		return queryMediaRecs(type, camId, null);
	}

	public Cursor queryMediaRecs(int type, int camId, int status)
	{
		// The boxing is needed: an int argument would match this same method again and recurse
		// forever, while an Integer selects the private overload.
		return queryMediaRecs(type, camId, Integer.valueOf(status));
	}

	private Cursor queryMediaRecs(int type, int camId, Integer status)
	{
		String where = "type=?";
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(type));
		// For type 2, camId 5 and status 0, the clause becomes type=? AND cam_id=? AND status=?
		// with arguments 2, 5 and 0.
		if( camId != 0 ) {
			where += " AND cam_id=?";
			args.add(String.valueOf(camId));
		}
		if( status != null ) {
			where += " AND status=?";
			args.add(status.toString());
		}
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query("media_recs", null, where, args.toArray(new String[0]), null, null, "time DESC, _id DESC");
	}

	public long addAlarmRec(BeanAlamRec rec)
	{
		long id = getWritableDatabase().insert("alarm_recs", null, rec.getValues());
		rec.setID((int) id);
		return id;
	}

	private List<BeanAlamRec> queryAlarmRecs(String where, String[] args, String limit)
	{
		List<BeanAlamRec> recs = new ArrayList<BeanAlamRec>();
		// A null where or limit means every alarm row; a limit string caps the row count.
		Cursor c = getReadableDatabase().query("alarm_recs", null, where, args, null, null, "time DESC, _id DESC", limit);
		while( c.moveToNext() )
			recs.add(BeanAlamRec.ReadAlarmRecFromDB(c));
		c.close();
		return recs;
	}

	/**
	 * Newest first.
	 */
	public List<BeanAlamRec> getAlarmRecs()
	{
		return queryAlarmRecs(null, null, null);
	}

	public BeanAlamRec getLastAlarmRec(int camId)
	{
		// With newest-first order, limit 1 gives the camera's latest alarm, or null when it has
		// none.
		List<BeanAlamRec> recs = queryAlarmRecs("cam_id=?", new String[]{String.valueOf(camId)}, "1");
		return recs.isEmpty() ? null : recs.get(0);
	}

	public void deleteAlarmRec(int id)
	{
		getWritableDatabase().delete("alarm_recs", "_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * Before a value is saved, "h264dec_type" reads as "H" and any other key as "".
	 */
	public BeanSysCfg getSysCfg(String key)
	{
		BeanSysCfg cfg = new BeanSysCfg();
		cfg.m_strKey = key;
		// The default is set before the query, so it remains when no row exists for the key.
		cfg.m_strValue = "h264dec_type".equals(key) ? "H" : "";
		Cursor c = getReadableDatabase().query("sys_cfg", new String[]{"cfg_value"}, "cfg_key=?", new String[]{key}, null, null, null);
		// moveToFirst returns false when the key has no row.
		if( c.moveToFirst() )
			cfg.m_strValue = c.getString(0);
		c.close();
		return cfg;
	}

	public void saveSysCfg(BeanSysCfg cfg)
	{
		ContentValues v = new ContentValues();
		v.put("cfg_key", cfg.m_strKey);
		v.put("cfg_value", cfg.m_strValue);
		// CONFLICT_REPLACE deletes any row with the same key and inserts the new one, so saving
		// acts as an upsert.
		getWritableDatabase().insertWithOnConflict("sys_cfg", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
