/*
 * Receives the tapped ToolItem and its index in the popup's row.
 */
package com.zenvonia.CamCleaner;

interface ToolItemListener {
    void onToolSelected(ToolItem item, int position);
}
