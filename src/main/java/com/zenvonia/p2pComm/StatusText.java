/*
 * Maps codes to localized strings from the app context's resources. Any status other than 0 or 4
 * reads as offline, and any error other than 4 is formatted with its number. An unknown link mode
 * shows its bare number.
 */
package com.zenvonia.p2pComm;

import com.zenvonia.CamCleaner.R;

/**
 * Texts for a device's status (4 online, 0 not known yet), last error (4 wrong password) and link
 * mode.
 */
public class StatusText
{
	private static String text(int resId, Object... args)
	{
		return AppContextHolder.appContext.getString(resId, args);
	}

	public static String getStatusText(int status)
	{
		switch (status) {
		case 0:
			return text(R.string.str_status_connecting);
		case 4:
			return text(R.string.str_status_online);
		default:
			return text(R.string.str_status_offline);
		}
	}

	public static String getErrorText(int err)
	{
		return (err == 4) ? text(R.string.str_err_password) : text(R.string.str_err_other, err);
	}

	public static String getLinkModeText(int mode)
	{
		switch (mode) {
		case 1:
			return text(R.string.str_link_p2p);
		case 2:
			return text(R.string.str_link_direct);
		default:
			return String.valueOf(mode);
		}
	}
}
