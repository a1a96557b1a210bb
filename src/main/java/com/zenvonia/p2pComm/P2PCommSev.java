/*
 * Every callback is static. Most find the camera whose handle matches in AppContextHolder's camera
 * list, update it, and then call whichever screen singletons currently exist. A screen that isn't
 * open is null and is skipped. Events for handles that match no camera are dropped by the
 * callbacks that need the camera. The one instance holds the shared audio playback, the talk
 * sender and a main-looper handler, so create must run before onUserData or onAudioData.
 */
package com.zenvonia.p2pComm;

import android.os.Handler;
import android.os.Looper;

import com.zenvonia.CamCleaner.CamAlarmView;
import com.zenvonia.CamCleaner.CamCfg433MActivity;
import com.zenvonia.CamCleaner.CamCfgAlarmActivity;
import com.zenvonia.CamCleaner.CamCfgDDNSActivity;
import com.zenvonia.CamCleaner.CamCfgDevWifiSetupActivity;
import com.zenvonia.CamCleaner.CamCfgEMailActivity;
import com.zenvonia.CamCleaner.CamListActivity;
import com.zenvonia.CamCleaner.CamLiveActivity;
import com.zenvonia.CamCleaner.CamRecordView;
import com.zenvonia.CamCleaner.CamSehActivity;
import com.zenvonia.CamCleaner.SehDevice;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.io.IOException;

/**
 * Takes the device library's callbacks (static, called on its threads) and hands each event to
 * its screen. The screens' entry points post to their own handlers; the cleaner reply is read on
 * the UI thread.
 */
public class P2PCommSev
{
	/**
	 * Set only by create; onUserData and onAudioData dereference it, so either callback before
	 * create throws NullPointerException.
	 */
	private static P2PCommSev instance = null;

	public AudioPlayback audioPlayback = new AudioPlayback();
	public TalkAudio talkAudio = new TalkAudio();
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
	 * them.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	static void create()
	{
		instance = new P2PCommSev();
	}

	public static P2PCommSev getInstance()
	{
		return instance;
	}

	/**
	 * Linear scan that returns the first camera whose matchesHandle is true, or null when none
	 * matches.
	 */
	private static P2PCamDevice findDevice(int handle)
	{
		for (P2PCamDevice cam : AppContextHolder.getInstance().getCams())
		{
			if( cam.matchesHandle(handle) )
				return cam;
		}
		return null;
	}

	public static void onDeviceStatus(int handle, int status)
	{
		P2PCamDevice cam = findDevice(handle);
		if( cam == null )
			return;
		// The camera refreshes its status before the online test that follows. readIpInfo runs
		// only when reqIpInfo returned true, and if either fails initialized stays false, so the
		// next status callback tries again.
		cam.refreshStatus();
		// The IP info is read once a connection is up; updateCamName saves it back with the name.
		if( cam.isOnline() && !cam.initialized )
			cam.initialized = cam.reqIpInfo() && cam.readIpInfo();
		// The list screen is told by camera id, the live screen by the raw handle.
		CamListActivity list = CamListActivity.getInstance();
		if( list != null )
			list.postStatus(cam.getCamId(), status);
		CamLiveActivity live = CamLiveActivity.getInstance();
		if( live != null )
			live.onCamStatus(handle, status);
	}

	/**
	 * msgType 4: the media params changed; any other type: config data is ready.
	 */
	public static void onDataChanged(int handle, int msgType)
	{
		// Type 4 goes only to the live screen, passed on as event 4; all other types skip the live
		// screen and go to the config screens and the record view.
		if( msgType == 4 ) {
			CamLiveActivity live = CamLiveActivity.getInstance();
			if( live != null )
				live.onDeviceEvent(handle, 4);
			return;
		}
		CamCfgAlarmActivity alarmCfg = CamCfgAlarmActivity.getInstance();
		if( alarmCfg != null )
			alarmCfg.onDeviceChanged(handle);
		CamCfgDDNSActivity ddnsCfg = CamCfgDDNSActivity.getInstance();
		if( ddnsCfg != null )
			ddnsCfg.onDeviceChanged(handle);
		CamCfgEMailActivity emailCfg = CamCfgEMailActivity.getInstance();
		if( emailCfg != null )
			emailCfg.onDeviceChanged(handle);
		CamCfgDevWifiSetupActivity wifiCfg = CamCfgDevWifiSetupActivity.getInstance();
		if( wifiCfg != null )
			wifiCfg.onDeviceChanged(handle);
		CamCfg433MActivity sensorCfg = CamCfg433MActivity.getInstance();
		if( sensorCfg != null )
			sensorCfg.onDeviceChanged(handle);
		// The record view needs a camera id, so it is told only when the handle matches a known
		// camera; the config screens get the handle even when it matches none.
		P2PCamDevice cam = findDevice(handle);
		CamRecordView recView = CamRecordView.getInstance();
		if( recView != null && cam != null )
			recView.onDeviceChanged(cam.getCamId());
	}

	/**
	 * One cleaner reply is ready: the live screen reads it on the UI thread.
	 */
	public static void onUserData(int handle)
	{
		// The library thread calls this, so the work is posted to the UI thread. The live screen
		// is looked up when the runnable runs; if it has closed by then, nothing happens.
		instance.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				CamLiveActivity live = CamLiveActivity.getInstance();
				if( live != null )
					live.pollCleanResponse();
			}
		});
	}

	public static void onFrameData(int handle, int frameType, int width, int height, int mode, byte[] data, int len)
	{
		CamLiveActivity live = CamLiveActivity.getInstance();
		if( live == null )
			return;
		try {
			live.onFrameData(handle, 0, frameType, width, height, mode, data, len, null, null);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void onAudioData(int handle, byte[] pcm, int len)
	{
		// Audio from every handle goes to the one shared playback object.
		instance.audioPlayback.play(handle, pcm, len);
	}

	public static void onSearchResult(String uid, int ip)
	{
		CamSehActivity seh = CamSehActivity.getInstance();
		if( seh != null )
			seh.postDevice(new SehDevice(uid, ip));
	}

	public static void onAlarm(int handle, int alarmType, int recId, int sevId)
	{
		P2PCamDevice cam = findDevice(handle);
		if( cam == null )
			return;
		// alarmTime isn't set here: the bean's field initializer stamps the time this callback
		// runs.
		BeanAlamRec alarmRec = new BeanAlamRec();
		alarmRec.setCamID(cam.getCamId());
		alarmRec.setAlarmType(alarmType);
		alarmRec.setRECID(recId);
		alarmRec.setSevID(sevId);
		CamDbHelper.getInstance().addAlarmRec(alarmRec);
		cam.markAlarm(recId);
		CamAlarmView alarmView = CamAlarmView.getInstance();
		if( alarmView != null )
			alarmView.postRefresh();
		CamListActivity list = CamListActivity.getInstance();
		if( list != null )
			list.postStatus(cam.getCamId(), cam.devStatus);
	}

	public static void onRecProgress(int handle, int msgID, String fileName, int fileSize, int fileLen)
	{
		P2PCamDevice cam = findDevice(handle);
		// The camera passes the progress to its own record task.
		if( cam != null )
			cam.dispatchRecTask(handle, msgID, fileName, fileSize, fileLen);
	}

	public static void onLinkLost(int handle)
	{
		CamLiveActivity live = CamLiveActivity.getInstance();
		// Only the live screen reacts to a lost link; an unknown handle is passed on unchanged.
		if( live != null )
			live.onLinkLost(handle);
	}
}
