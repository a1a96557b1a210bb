/*
 * IR LED, light and relay settings kept as ints, where a nonzero RELAY_ON reads as on. The
 * LEDStatus bits tell which of these the device supports.
 */
package com.zenvonia.p2pComm;

public class P2PDataIRLedConfig
{
	public int IRLED_Opened;
	public int LED_EXTCNT;
	public int LIGHT_Opened;
	public int RELAY_ON;
	/**
	 * Filled by the device: 0x01 RGBW light supported, 0x02 relay supported.
	 */
	public int LEDStatus;

	public boolean SupportLEDRGBW()
	{
		return (LEDStatus & 0x01) != 0;
	}

	public boolean SupportRelay()
	{
		return (LEDStatus & 0x02) != 0;
	}

	public boolean isRelayON()
	{
		return RELAY_ON != 0;
	}
}
