/*
 * Built entirely in code: the icon goes in the top compound drawable slot, and the text is opaque
 * white and centred.
 */
package com.zenvonia.CamCleaner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One entry of ToolPopupWindow: its icon above its title.
 */
class ToolItem extends TextView {
    ToolItem(Context context, String title, int iconRes) {
        super(context);
        setText(title);
        setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not scaled for screen density.
        setPadding(12, 12, 12, 12);
    }
}
