package com.jaltatia.wearablecamera.ui.view;

import android.view.View;

/**
 * One callback serves both buttons. Compare the view with getFirstButton or getSecondButton to
 * tell them apart.
 */
public interface AlertButtonListener {
    /**
     * Triggered when one of the buttons is pressed.
     * It can be determined which button is pressed
     * according to the view
     * @param dialog the pop-up window triggering button is pressed
     * @param view  the view of button triggering button is pressed
     */
	void onButtonClick(TPAlertDialog dialog, View view);
}
