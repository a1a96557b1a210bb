/*
 * Video parameters of a device: frame size, brightness, contrast and PTZ speed. DevFlags holds
 * bits that the helpers test one at a time. ISHDH264Device is true when either 0x02 or 0x04 is
 * set, so DevFlags 0x05 counts as HD H.264.
 */
package com.zenvonia.p2pComm;

public class P2PDevMediaType
{
	public int vdFrame_Width;
	public int vdFrame_Height;
	public int vdFrame_Brightness;
	public int vdFrame_Contrast;
	public int vdFrame_PTZSpeed;
	/**
	 * Filled by the device: 0x01 H.264 VGA, 0x02 HD, 0x04 full HD, 0x08 SD-card remote play.
	 */
	public int DevFlags;

	public boolean H264VGADevice()
	{
		return (DevFlags & 0x01) != 0;
	}

	public boolean ISHDDevice()
	{
		return (DevFlags & 0x02) != 0;
	}

	public boolean ISFullHDDevice()
	{
		return (DevFlags & 0x04) != 0;
	}

	/**
	 * HD and full HD devices stream H.264.
	 */
	public boolean ISHDH264Device()
	{
		return ISHDDevice() || ISFullHDDevice();
	}

	public boolean isSupportRemotePlay()
	{
		return (DevFlags & 0x08) != 0;
	}
}
