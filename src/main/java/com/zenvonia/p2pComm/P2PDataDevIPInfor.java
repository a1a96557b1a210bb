/*
 * Device name and UpdateIP value; the name is an empty string by default.
 */
package com.zenvonia.p2pComm;

public class P2PDataDevIPInfor
{
	public String CamName = "";
	public int UpdateIP;
}
