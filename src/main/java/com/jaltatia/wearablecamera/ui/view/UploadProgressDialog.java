/*
 * Non-cancelable dialog with a percentage line and a message line; setContentView runs before the
 * findViewById lookups that depend on it.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

public final class UploadProgressDialog extends Dialog {
	TextView progressText;

	TextView messageText;

	public UploadProgressDialog(Context context) {
		super(context, R.style.dialog_alert);
		setContentView(R.layout.dialog_upload_progress);
		setCancelable(false);

		progressText = (TextView) findViewById(R.id.upload_progress);
		messageText = (TextView) findViewById(R.id.upload_msg);
	}

	public final void setProgress(int progress) {
		// Appends a percent sign, so 42 shows as 42%.
		progressText.setText(progress + "%");
	}

	public final void setMessage(int resId) {
		messageText.setText(getContext().getString(resId));
	}
}
