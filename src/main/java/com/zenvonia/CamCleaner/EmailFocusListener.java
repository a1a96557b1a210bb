/*
 * Validates the e-mail address whenever a focus change leaves emailEdit without focus, whichever
 * view reported the change; the focused argument is not read.
 */
package com.zenvonia.CamCleaner;

import android.view.View;

class EmailFocusListener implements View.OnFocusChangeListener {
    EmailFocusListener(CamCfgEMailActivity camCfgEMailActivity) {
        this.activity = camCfgEMailActivity;
    }

    final CamCfgEMailActivity activity;

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (!this.activity.emailEdit.hasFocus()) {
            this.activity.validateEmail();
        }
    }
}
