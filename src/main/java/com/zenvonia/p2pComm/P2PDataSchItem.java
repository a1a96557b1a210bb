/*
 * One schedule item: its ID, type and mask, where only type 1 makes isTimerSchItem true.
 */
package com.zenvonia.p2pComm;

public class P2PDataSchItem
{
	/**
	 * Given by the device when the item is added; delete and end find the item by it.
	 */
	public int SchID;
	/**
	 * 1 marks a timer item, whose SchMask counts down.
	 */
	public int SchType;
	public int SchMask;

	public boolean isTimerSchItem()
	{
		return SchType == 1;
	}
}
