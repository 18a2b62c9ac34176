package com.jaltatia.wearablecamera.ui.view;

/**
 * The button is passed so that one listener can serve several slip buttons.
 */
public interface OnSlipChangeListener {
    /**
     * Called when the checked state of a slip button has changed.
     *
     * @param slipButton The slip button whose state has changed.
     * @param isChecked  The new checked state of slipButton.
     */
    void onCheckedChanged(SlipButton slipButton, boolean isChecked);
}
