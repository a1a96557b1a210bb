/*
 * Callback for a popup's dismissal; it takes no arguments.
 */
package com.zenvonia.p2pComm.popup;

public interface OnPopupDismissListener
{
	void onPopupDismiss();
}
