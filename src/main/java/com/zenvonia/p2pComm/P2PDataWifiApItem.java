/*
 * One Wi-Fi access point: SSID, signal level, encryption type and a connected flag.
 */
package com.zenvonia.p2pComm;

public class P2PDataWifiApItem
{
	public String SSID = "";
	public int Level;
	public int EncType;
	public int Connected;

	public boolean isConnectAp()
	{
		return Connected != 0;
	}
}
