/*
 * SD-card recording settings: mode, frame size, length, and voice and loop switches.
 */
package com.zenvonia.p2pComm;

public class P2PDataSDCardRecCfg
{
	public int nRecMode;
	public int nRecFrameW;
	public int nRecFrameH;
	public int nRecLong;
	public int bRecVoice;
	public int bRecLoop;
}
