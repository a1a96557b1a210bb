/*
 * Alarm settings exchanged with a device. AlarmFlags holds the user's switches, which setters
 * change one bit at a time through setFlag, while Capability holds what the device reports and is
 * only read. The level fields hold motion, PIR and voice sensitivity, and the SchData fields hold
 * a weekly schedule.
 */
package com.zenvonia.p2pComm;

public class P2PDataAlarmConfig
{
	public int MoveDetLevel;
	public int AlarmInterval;
	public int AlarmSCH;
	public byte PIRAlmLevel;
	public int VoiceAlmLevel;
	/**
	 * Switches: 0x01 OSD time, 0x02 warn tone, 0x04 433M alarm, 0x08 gas alarm.
	 */
	public int AlarmFlags;
	/**
	 * Filled by the device: 0x01 PIR, 0x02 433M, 0x04 gas, 0x08 IO, 0x10 voice.
	 */
	public int Capability;
	/**
	 * Day d (0..6) is SchDatad_0..SchDatad_2: 96 bits, one per 15 minutes.
	 */
	public int SchData0_0, SchData0_1, SchData0_2;
	/**
	 * Three 32-bit ints give the 96 bits per day, which is 24 hours times 4 quarter-hours.
	 */
	public int SchData1_0, SchData1_1, SchData1_2;
	public int SchData2_0, SchData2_1, SchData2_2;
	public int SchData3_0, SchData3_1, SchData3_2;
	public int SchData4_0, SchData4_1, SchData4_2;
	public int SchData5_0, SchData5_1, SchData5_2;
	public int SchData6_0, SchData6_1, SchData6_2;

	/**
	 * OR sets the bit and AND with its complement clears it, leaving the others alone. Flags 0x05
	 * with bit 0x04 cleared become 0x01.
	 */
	private void setFlag(int iBit, boolean bOn)
	{
		AlarmFlags = bOn ? (AlarmFlags | iBit) : (AlarmFlags & ~iBit);
	}

	public void setOSDISChecked(boolean bOn)
	{
		setFlag(0x01, bOn);
	}

	/**
	 * Despite its name, this reads the user's OSD switch in AlarmFlags, not a bit of Capability.
	 */
	public boolean isSupportOSD()
	{
		return (AlarmFlags & 0x01) != 0;
	}

	/**
	 * bOpen is the warn tone; iLevel the device's voice level (0, 3, 6 or 7).
	 */
	public void SetVoicelevelValue(boolean bOpen, int iLevel)
	{
		setFlag(0x02, bOpen);
		VoiceAlmLevel = iLevel;
	}

	public boolean isWarnToneChecked()
	{
		return (AlarmFlags & 0x02) != 0;
	}

	/**
	 * The voice level as spinner index: 0, 3, 6 and 7 give 0..3; other values pass through.
	 */
	public int GetVoiceAlarmDetLevel()
	{
		// Maps 3 to 1, 6 to 2 and 7 to 3; any other value, 0 included, is returned as is.
		switch (VoiceAlmLevel) {
		case 3:
			return 1;
		case 6:
			return 2;
		case 7:
			return 3;
		default:
			return VoiceAlmLevel;
		}
	}

	public void Set433MAlmOpened(boolean bOn)
	{
		setFlag(0x04, bOn);
	}

	public boolean is433MAlmOpened()
	{
		return (AlarmFlags & 0x04) != 0;
	}

	public void SetGasAlmOpened(boolean bOn)
	{
		setFlag(0x08, bOn);
	}

	public boolean isGasAlmOpened()
	{
		return (AlarmFlags & 0x08) != 0;
	}

	/**
	 * Enabled is PIR level 120, as the alarm screen saves it.
	 */
	public void SetPIRAlarmEnabled(boolean bOn)
	{
		// Any enabled state is written as 120, whatever level the device sent.
		PIRAlmLevel = (byte) (bOn ? 120 : 0);
	}

	public boolean isPIRAlarmEnabled()
	{
		// PIRAlmLevel is a signed byte, so a stored value above 127 reads as negative and counts
		// as disabled.
		return PIRAlmLevel > 0;
	}

	public boolean isSupportPIR()
	{
		return (Capability & 0x01) != 0;
	}

	public boolean isSupport433M()
	{
		return (Capability & 0x02) != 0;
	}

	public boolean isSupportGas()
	{
		return (Capability & 0x04) != 0;
	}

	public boolean isSupportIO()
	{
		return (Capability & 0x08) != 0;
	}

	public boolean isSupportVOICE()
	{
		return (Capability & 0x10) != 0;
	}
}
