/*
 * One recorded file; RecordTask uses NamePath as the download's file name.
 */
package com.zenvonia.p2pComm;

public class P2PDataRecFileItem
{
	public String NamePath = "";
	public int FileSize;
	public int FileLen;
}
