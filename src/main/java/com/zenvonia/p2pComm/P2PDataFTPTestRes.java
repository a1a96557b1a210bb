/*
 * Result code of a device FTP test, kept as one int.
 */
package com.zenvonia.p2pComm;

public class P2PDataFTPTestRes
{
	public int Result;
}
