/*
 * Forwards a button click from the alert dialog to the held UpdateDialog's onConfirm, ignoring
 * which dialog and view fired it.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.view.View;

final class ActionForwarder implements AlertButtonListener {

	final UpdateDialog updateDialog;

	ActionForwarder(UpdateDialog updateDialog) {
		this.updateDialog = updateDialog;
	}

	@Override
	public final void onButtonClick(TPAlertDialog dialog, View v) {
		updateDialog.onConfirm();
	}
}
