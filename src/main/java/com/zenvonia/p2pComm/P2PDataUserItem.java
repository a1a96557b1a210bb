/*
 * One user's name and password, both empty strings by default.
 */
package com.zenvonia.p2pComm;

public class P2PDataUserItem
{
	public String UserName = "";
	public String UserPwd = "";
}
