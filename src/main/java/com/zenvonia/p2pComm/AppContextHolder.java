/*
 * Application subclass that, on start, loads every saved camera and opens a P2PCamDevice for each,
 * then stays the single manager of that list. Screens reach it through getInstance, add and remove
 * cameras through it, and look devices up by id or UID with a linear scan.
 */
package com.zenvonia.p2pComm;

import android.app.Application;
import android.content.Context;

import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.CamDbHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application and the camera manager: it holds one P2PCamDevice per camera row.
 */
public class AppContextHolder extends Application
{
	public static Context appContext = null;
	private static AppContextHolder instance = null;

	/**
	 * Read by the device callbacks and the talk thread while screens change it.
	 */
	private final List<P2PCamDevice> cams = new CopyOnWriteArrayList<P2PCamDevice>();

	public static AppContextHolder getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Both statics are set first, so getInstance returns this instance from here on, including
		// while the devices below are opened.
		appContext = this;
		instance = this;
		P2PCommSev.create();
		// The decoder choice saved by the camera list: "S" decodes in software (0), else the
		// frames go still encoded to the view's renderer (2).
		nvcP2PComm.m_nDecodeMode = CamDbHelper.getInstance(this).getSysCfg("h264dec_type").m_strValue.endsWith("S") ? 0 : 2;
		for (BeanCam camBean : CamDbHelper.getInstance(this).getAllCams())
		{
			P2PCamDevice cam = new P2PCamDevice(camBean);
			cams.add(cam);
			cam.openDevice();
		}
	}

	/**
	 * Saves the camera, opens its device and returns the new id.
	 */
	public int addCam(BeanCam camBean)
	{
		// The bean is saved before the device is created, and the id returned comes from the
		// database call.
		int id = CamDbHelper.getInstance(this).addCam(camBean);
		P2PCamDevice cam = new P2PCamDevice(camBean);
		cams.add(cam);
		cam.openDevice();
		return id;
	}

	public P2PCamDevice getCam(int id)
	{
		for (P2PCamDevice cam : cams)
		{
			// Returns the first match, or null when no camera has that id.
			if( cam.hasId(id) )
				return cam;
		}
		return null;
	}

	public boolean hasCam(String uid)
	{
		for (P2PCamDevice cam : cams)
		{
			if( cam.matchesUid(uid) )
				return true;
		}
		return false;
	}

	public List<P2PCamDevice> getCams()
	{
		// The live list is returned. Iterating it sees a snapshot, but callers can still change
		// it.
		return cams;
	}

	public void removeCam(P2PCamDevice cam)
	{
		// The connection is closed before the row is deleted and the device leaves the list, so
		// readers of the list may still see the closed device until remove.
		cam.closeConnection();
		CamDbHelper.getInstance(this).deleteCam(cam.getCamId());
		cams.remove(cam);
	}
}
