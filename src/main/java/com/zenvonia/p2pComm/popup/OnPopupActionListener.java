/*
 * Gets an action from a popup, along with an id and a view.
 */
package com.zenvonia.p2pComm.popup;

import android.view.View;

public interface OnPopupActionListener
{
	void onPopupAction(BasePopup popup, int action, int id, View view);
}
