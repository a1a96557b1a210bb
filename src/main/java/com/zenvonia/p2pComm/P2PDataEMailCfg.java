/*
 * SMTP server, port, login, and sender and receiver addresses used for device mail.
 */
package com.zenvonia.p2pComm;

public class P2PDataEMailCfg
{
	public String SMTPServer = "";
	public int SMTPPort;
	public String SMTPUser = "";
	public String SMTPPwd = "";
	public String Sender = "";
	public String Receiver = "";
}
