/*
 * Popup holding ToolItems in a LinearLayout made in the constructor. Items must be added through
 * addItem so that they get the click listener.
 */
package com.zenvonia.CamCleaner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A row of ToolItems. A tap closes the popup and reports the item and its position.
 */
class ToolPopupWindow extends PopupWindow implements View.OnClickListener {
    private final LinearLayout itemLayout;
    private ToolItemListener listener;

    ToolPopupWindow(Context context, int width, int height) {
        super(new LinearLayout(context), width, height);
        itemLayout = (LinearLayout) getContentView();
        // A background is needed for PopupWindow to handle outside touches. With the two flags
        // below, the popup closes when touched outside, and being focusable it also takes the back
        // key.
        setBackgroundDrawable(new ColorDrawable(0xff404040));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    void addItem(ToolItem item) {
        item.setOnClickListener(this);
        itemLayout.addView(item);
    }

    void setListener(ToolItemListener listener) {
        this.listener = listener;
    }

    void show(View anchor) {
        showAsDropDown(anchor);
    }

    void refreshItem(int position) {
        // The position follows the order of the addItem calls.
        itemLayout.getChildAt(position).invalidate();
    }

    @Override
    public void onClick(View view) {
        // The popup closes before the listener runs, and setListener must have been called before
        // the first tap.
        dismiss();
        listener.onToolSelected((ToolItem) view, itemLayout.indexOfChild(view));
    }
}
