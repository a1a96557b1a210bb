/*
 * One 433M sensor: its name, Code, StoreIndex and AlarmAttr values.
 */
package com.zenvonia.p2pComm;

public class P2PData433MSensor
{
	public String Name = "";
	public int Code;
	public int StoreIndex;
	public int AlarmAttr;
}
