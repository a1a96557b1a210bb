/*
 * Bottom-anchored popup bar with Select All, Delete and Cancel buttons for list operations. The
 * constructor inflates the layout and registers this object on all three buttons, so every button
 * click reaches onClick, which hands the clicked view to the action listener if one is set. A
 * dismissal is passed to the dismiss listener unless dismissHandled is set. isModal reports false,
 * and the window is shown non-focusable.
 */
package com.zenvonia.CamCleaner;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenvonia.p2pComm.popup.BasePopup;
import com.zenvonia.p2pComm.popup.OnPopupActionListener;
import com.zenvonia.p2pComm.popup.OnPopupDismissListener;

public class ListOperationPopup extends BasePopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    private OnPopupActionListener actionListener;

    /**
     * While true, onDismiss skips the dismiss listener; it starts out false.
     */
    private boolean dismissHandled;

    private LayoutInflater inflater;

    private View contentView;

    public Button cancelButton;

    public Button deleteButton;

    public Button selectAllButton;
    private int animStyle;
    private OnPopupDismissListener dismissListener;
    private int gravity;
    private int selectedCount = 0;

    public ListOperationPopup(Context context) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must come after the inflater is fetched, because inflateContent uses it.
        inflateContent(R.layout.pop_mnu_listop);
        this.animStyle = 5;
        this.gravity = 0;
    }

    /**
     * Replaces the popup's content with the given layout, which must contain btnSelectAll, btnDel
     * and btnCancel buttons; if one is missing, findViewById returns null and setting its click
     * listener throws.
     */
    public void inflateContent(int layoutID) {
        this.contentView = this.inflater.inflate(layoutID, null);
        setContentView(this.contentView);
        this.selectAllButton = (Button) this.contentView.findViewById(R.id.btnSelectAll);
        this.deleteButton = (Button) this.contentView.findViewById(R.id.btnDel);
        this.cancelButton = (Button) this.contentView.findViewById(R.id.btnCancel);
        this.selectAllButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    public void showAtBottom(View anchor) {
        // full width, wrapped height, anchored at the bottom
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusability has to be set before showAtLocation to apply to this showing.
        this.popupWindow.setFocusable(false);
        this.popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setActionListener(OnPopupActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onClick(View v) {
        OnPopupActionListener listener = this.actionListener;
        if (listener != null) {
            // The second argument is always 0, so listeners tell the buttons apart by view id, for
            // example R.id.btnDel for Delete.
            listener.onPopupAction(this, 0, v.getId(), v);
        }
    }

    @Override
    public void onDismiss() {
        if (!this.dismissHandled) {
            OnPopupDismissListener listener = this.dismissListener;
            if (listener != null) {
                listener.onPopupDismiss();
            }
        }
    }
}
