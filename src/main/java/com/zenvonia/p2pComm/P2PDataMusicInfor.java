/*
 * Holds only FileCount, an int count of music files.
 */
package com.zenvonia.p2pComm;

public class P2PDataMusicInfor
{
	public int FileCount;
}
