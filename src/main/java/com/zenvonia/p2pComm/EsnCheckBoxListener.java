/*
 * Callback that gets the EsnCheckBox whose checked state changed and returns a boolean.
 */
package com.zenvonia.p2pComm;

public interface EsnCheckBoxListener
{
	boolean onCheckedChanged(EsnCheckBox checkBox);
}
