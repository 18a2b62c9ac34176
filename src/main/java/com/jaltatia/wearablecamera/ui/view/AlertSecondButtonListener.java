/*
 * Click handler for a TPAlertDialog's second button: hands the dialog and clicked view to the
 * caller's AlertButtonListener first, then dismisses the dialog.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.view.View;

final class AlertSecondButtonListener implements View.OnClickListener {
	
    final TPAlertDialog dialog;
    final AlertButtonListener listener;
    
    AlertSecondButtonListener(final TPAlertDialog dialog, final AlertButtonListener listener) {
        super();
        this.dialog = dialog;
        this.listener = listener;
    }

	@Override
	public void onClick(View view) {
		this.listener.onButtonClick(this.dialog, view);
		this.dialog.dismiss();
	}

}
