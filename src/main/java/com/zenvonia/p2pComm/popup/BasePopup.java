/*
 * Wraps one PopupWindow built in the constructor. Subclasses give it content and size through
 * these methods and report whether they are modal. The class has no show method, so subclasses
 * reach the window through the protected field.
 */
package com.zenvonia.p2pComm.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow with the content and size given by the subclass.
 */
public abstract class BasePopup
{
	protected PopupWindow popupWindow;

	public BasePopup(Context context)
	{
		popupWindow = new PopupWindow(context);
	}

	public void setContentView(View view)
	{
		popupWindow.setContentView(view);
	}

	public void setSize(int width, int height)
	{
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
	}

	public abstract boolean isModal();

	public void dismiss()
	{
		popupWindow.dismiss();
	}
}
