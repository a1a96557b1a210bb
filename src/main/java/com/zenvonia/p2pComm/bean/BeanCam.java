/*
 * Serializable camera settings bean, stored by CamDbHelper in the cams table. A new bean has id 0,
 * empty uid, name and image path, the class's default user and password constants, type 0, and
 * both flags off. Plain getters and setters give the helper access to each field.
 */
package com.zenvonia.p2pComm.bean;

import java.io.Serializable;

public class BeanCam implements Serializable
{
	public static final String DEFAULT_USER = "admin";
	public static final String DEFAULT_PWD = "888888";

	/**
	 * Stays 0 until CamDbHelper.addCam writes the new row id back; updates match rows by it.
	 */
	private int id = 0;
	private String uid = "";
	private String name = "";
	private String user = DEFAULT_USER;
	private String pwd = DEFAULT_PWD;
	/**
	 * 0 is a video camera.
	 */
	private int camType = 0;
	private String imagePath = "";
	/**
	 * Stored as 1 or 0 in the cams table and read back as nonzero.
	 */
	private boolean needUpdateCamName = false;
	private boolean devicePushEnabled = false;

	public int getID() { return id; }
	public void setID(int id) { this.id = id; }
	public String getUID() { return uid; }
	public void setUID(String uid) { this.uid = uid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public int getCamType() { return camType; }
	public void setCamType(int camType) { this.camType = camType; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public boolean isNeedUpdateCamName() { return needUpdateCamName; }
	public void setNeedUpdateCamName(boolean need) { this.needUpdateCamName = need; }
	public boolean isDeviceEnablePush() { return devicePushEnabled; }
	public void SetDevicePushEnabled(boolean enabled) { this.devicePushEnabled = enabled; }
}
