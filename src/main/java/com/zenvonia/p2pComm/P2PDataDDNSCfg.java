/*
 * DDNS settings of a device: status bits, port, WAN address, the embedded DDNS URL and status, and
 * another provider's type, login, domain and status.
 */
package com.zenvonia.p2pComm;

public class P2PDataDDNSCfg
{
	/**
	 * Bit 0x01: DDNS supported; 0x02: embedded DDNS on.
	 */
	public int DDNSStatus;
	public int Port;
	public int WAN_IPADDR;
	public String EmbDDNSURL = "";
	public String EmbDDNSStatus = "";
	public String OthDDNSType = "";
	public String OthDDNSUser = "";
	public String OthDDNSPwd = "";
	public String OthDDNSDomain = "";
	public String OthDDNSStatus = "";

	public boolean isSupportDDNS()
	{
		return (DDNSStatus & 0x01) != 0;
	}

	public boolean isEmbDDNSEnabled()
	{
		return (DDNSStatus & 0x02) != 0;
	}
}
