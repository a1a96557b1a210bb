/*
 * Raw byte buffer; datBuff starts as an empty array, not null.
 */
package com.zenvonia.p2pComm;

public class P2PUserDataBuff
{
	public byte[] datBuff = new byte[0];
}
