/*
 * FTP server setting of a device, an empty string by default.
 */
package com.zenvonia.p2pComm;

public class P2PDataFtpCfg
{
	public String FTPServer = "";
}
