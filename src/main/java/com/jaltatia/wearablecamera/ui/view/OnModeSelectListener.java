/*
 * Callbacks from a TPModeLayout: one per mode click, and a confirmation carrying new and old index
 * and value.
 */
package com.jaltatia.wearablecamera.ui.view;

public interface OnModeSelectListener {
    void onModeSelected(TPModeLayout group, int selectedIndex, String selectedValue);

    void onModeConfirmed(TPModeLayout group,
                         int newSelectedIndex, String newSelectedValue,
                         int oldSelectedIndex, String oldSelectedValue);
}
