package com.zenvonia.p2pComm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox that tells its listener about every change of its checked state, by the user or by
 * code.
 */
public class EsnCheckBox extends CheckBox
{
	public EsnCheckBoxListener listener;

	public EsnCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked)
	{
		// Compared before the super call, so setting the same state again does not notify.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		// The null check also covers calls made while the view is being built, before any listener
		// is set.
		if( changed && listener != null ) {
			listener.onCheckedChanged(this);
		}
	}
}
