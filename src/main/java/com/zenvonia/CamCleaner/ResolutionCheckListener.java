/*
 * Turns a resolution radio check into a call to the live screen's selectResolution, using the
 * button's place among the visible buttons.
 */
package com.zenvonia.CamCleaner;

import android.view.View;
import android.widget.RadioGroup;

class ResolutionCheckListener implements RadioGroup.OnCheckedChangeListener {
    ResolutionCheckListener(CamLiveActivity camLiveActivity) {
        this.activity = camLiveActivity;
    }

    final CamLiveActivity activity;

    /**
     * The index counts the shown buttons only, so without the HD button High is 0 and Low is 1.
     * Checks made by syncSeekBars are not sent back. After a change the radio buttons are left
     * alone for 5 ticks, while the device switches to the new size.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (activity.updatingSeekBars) {
            return;
        }
        int index = 0;
        // Counts the visible buttons before the checked one. For example, with all three buttons
        // shown and the third checked, i = 0 and i = 1 each add 1, so index is 2.
        for (int i = 0; group.getChildAt(i).getId() != checkedId; i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                index++;
            }
        }
        if (activity.selectResolution(index)) {
            // Only a change that selectResolution accepts starts the cooldown.
            activity.resolutionCooldown = 5;
        }
    }
}
