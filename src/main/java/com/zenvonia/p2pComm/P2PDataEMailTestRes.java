/*
 * Result code and error text of a device mail test.
 */
package com.zenvonia.p2pComm;

public class P2PDataEMailTestRes
{
	/**
	 * 0 when the test mail was sent.
	 */
	public int Result;
	public String ErrInfo = "";
}
