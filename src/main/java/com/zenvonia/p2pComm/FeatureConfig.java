package com.zenvonia.p2pComm;

/**
 * Switches for optional features of this build.
 */
public class FeatureConfig
{
	/**
	 * The alarm screen shows its PTZ options only when this is on and the device supports PTZ.
	 */
	public static boolean ptzOptionEnabled = false;
}
