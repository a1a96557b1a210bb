/*
 * 433M learning state: a record count plus status bits, each tested by one helper.
 */
package com.zenvonia.p2pComm;

public class P2PData433MInfor
{
	public int RecCount;
	/**
	 * Bit 0x01: learning is running; 0x02: the last learned code was already stored.
	 */
	public int LearnStatus;

	public boolean isLearnRuning()
	{
		return (LearnStatus & 0x01) != 0;
	}

	public boolean isLearnGetAExistsCode()
	{
		return (LearnStatus & 0x02) != 0;
	}
}
