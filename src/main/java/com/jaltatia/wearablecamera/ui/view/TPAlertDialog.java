package com.jaltatia.wearablecamera.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

public class TPAlertDialog extends Dialog implements View.OnClickListener {
	private TextView messageText, subMessageText;
	Button firstButton;
	private Button secondButton;
	
	public TPAlertDialog(Context context) {
		// Defaults to behaviour 0, the single-message layout, and btnCount 1, which shows both
		// buttons.
		this(context, 0, 1);
	}

	public TPAlertDialog(Context context, int behavior) {
		this(context, behavior, 1);
	}
	
	public TPAlertDialog(Context context, int behavior, int btnCount) {
		super(context, R.style.dialog_alert);
		// Behaviour 1 selects the couple-message layout; any other value selects the single one.
		// Both layouts must contain every id looked up below, or the listener calls throw.
		switch (behavior) {
		case 1:
			setContentView(R.layout.dialog_alert_couple_msg);
			break;
		default:
			setContentView(R.layout.dialog_alert_single_msg);
			break;
		}
		
		// The back key cannot dismiss the dialog, so one of the buttons has to.
		setCancelable(false);
		messageText = (TextView) findViewById(R.id.dialog_msg_tv);
		subMessageText = (TextView) findViewById(R.id.dialog_sub_msg_tv);
		firstButton = (Button) findViewById(R.id.dialog_first_btn);
		secondButton = (Button) findViewById(R.id.dialog_second_btn);
		// The default listeners only dismiss. setFirstButtonListener and setSecondButtonListener
		// replace them.
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		
		// The first button gets the negative label and the second the positive one.
		this.setFirstButtonText(this.getContext().getString(R.string.setting_dialog_btn_negative));
		this.setSecondButtonText(this.getContext().getString(R.string.setting_dialog_btn_positive));
		// Only btnCount 0 hides the second button. Any other value keeps both.
		switch (btnCount) {
			// 0: only the first button is shown
			case 0:
				secondButton.setVisibility(View.GONE);
				firstButton.setBackgroundResource(R.drawable.dialog_single_btn_selector);
				findViewById(R.id.dialog_seperate_line).setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	public final TPAlertDialog setMessage(final String message) {
		this.messageText.setText(message);
		return this;
	}
	
	public final TPAlertDialog setMessageRes(final int messageId) {
		return this.setMessage(this.getContext().getString(messageId));
	}
	
	public final TPAlertDialog setSubMessage(final String message) {
		this.subMessageText.setText(message);
		return this;
	}
	
	public final TPAlertDialog setSubMessageRes(final int messageId) {
		return this.setSubMessage(this.getContext().getString(messageId));
	}
	
	/**
     * Set the text to be displayed on the first button
     * @param text the text to be displayed on the button
     * @return Returns the dialog to continue building other attributes
     */
	private TPAlertDialog setFirstButtonText(final String text) {
		this.firstButton.setText(text);
		return this;
	}
	
	public final TPAlertDialog setFirstButtonTextRes(final int textId) {
		return this.setFirstButtonText(this.getContext().getString(textId));
	}
	
	/**
     * Set the click listener for the first button
     * @param listener the click callback of the button
     * @return Returns the dialog to continue building other attributes
	 */
	public final TPAlertDialog setFirstButtonListener(final AlertButtonListener listener) {
		// The wrapper calls the listener without a null check, then dismisses, so the listener
		// must be non-null.
		this.firstButton.setOnClickListener(new AlertFirstButtonListener(this, listener));
		return this;
	}
	
	/**
     * Set the text to be displayed on the second button
     * @param text the text to be displayed on the button
     * @return Returns the dialog to continue building other attributes
     */
	private TPAlertDialog setSecondButtonText(final String text) {
		this.secondButton.setText(text);
		return this;
	}
	
	public final TPAlertDialog setSecondButtonTextRes(final int textId) {
		return this.setSecondButtonText(this.getContext().getString(textId));
	}
	
	/**
     * Set the click listener for the second button
     * @param listener the click callback of the button
     * @return Returns the dialog to continue building other attributes
     */
	public final TPAlertDialog setSecondButtonListener(final AlertButtonListener listener) {
		// Same rules as the first button: the listener must be non-null, and dismissal follows the
		// callback.
		this.secondButton.setOnClickListener(new AlertSecondButtonListener(this, listener));
		return this;
	}
	
	/**
     * Returns the second button of the dialog
     * @return Returns the second button of the dialog
     */
	public final Button getSecondButton() {
		return this.secondButton;
	}
	
	/**
     * Returns the first button of the dialog
     * @return Returns the first button of the dialog
     */
	public final Button getFirstButton() {
		return this.firstButton;
	}

	@Override
    public void onClick(View v) {
		this.dismiss();
    }
}
