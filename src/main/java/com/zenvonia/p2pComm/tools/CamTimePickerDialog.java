/*
 * A time picker dialog that hands every argument unchanged to the platform TimePickerDialog and
 * adds no behaviour of its own.
 */
package com.zenvonia.p2pComm.tools;

import android.app.TimePickerDialog;
import android.content.Context;

public class CamTimePickerDialog extends TimePickerDialog
{
	public CamTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView)
	{
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
