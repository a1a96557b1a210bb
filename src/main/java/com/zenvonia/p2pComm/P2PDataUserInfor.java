/*
 * Users starts as an empty array rather than null; UserCount is kept separately.
 */
package com.zenvonia.p2pComm;

public class P2PDataUserInfor
{
	public P2PDataUserItem[] Users = new P2PDataUserItem[0];
	public int UserCount;
}
