/*
 * Dialog that collects a password for a given SSID. It shows the SSID, keeps the confirm button
 * disabled until PasswordLengthWatcher sees a valid length, and toggles the password between
 * hidden and shown. Confirm clicks go to the caller's listener, which can read the entry through
 * getPasswordField; the first button and the visibility icon are handled by this class's onClick.
 */
package com.jaltatia.wearablecamera.ui.onboard.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

public final class WifiPasswordDialog extends Dialog implements View.OnClickListener {
    private EditText passwordView;
    private ImageView visibilityView;
    private Button firstButton;
    /**
     * Package-visible so PasswordLengthWatcher can enable and disable it.
     */
    Button secondButton;
    /**
     * Starts false, so the first tap on the visibility icon switches to the visible input type.
     */
    private boolean passwordVisible;
    private TextView ssidView;
    private String ssid;
    private final View.OnClickListener confirmListener;

    public WifiPasswordDialog(Context context, View.OnClickListener listener, String ssid) {
        super(context, R.style.dialog_alert);
        confirmListener = listener;
        this.ssid = ssid;
        setContentView(R.layout.dialog_enter_nearbydevice_pwd);
        ssidView = (TextView) findViewById(R.id.ssid);
        ssidView.setText(this.ssid);
        passwordView = (EditText) findViewById(R.id.pwd);
        this.passwordView.addTextChangedListener(new PasswordLengthWatcher(this));
        visibilityView = (ImageView) findViewById(R.id.pwd_visibility);
        visibilityView.setOnClickListener(this);
        firstButton = (Button) findViewById(R.id.dialog_first_btn);
        secondButton = (Button) findViewById(R.id.dialog_second_btn);
        // Stays disabled until the watcher sees 8 to 63 characters; the watcher only reacts to
        // later text changes.
        secondButton.setEnabled(false);
        secondButton.setOnClickListener(confirmListener);
        firstButton.setOnClickListener(this);
        setCancelable(true);
    }

    public final EditText getPasswordField() {
        return passwordView;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_first_btn:
                dismiss();
                break;

            case R.id.pwd_visibility:
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    visibilityView.setImageResource(R.drawable.icon_appsetting_pwd_visible);
                    // text, visible password
                    passwordView.setInputType(145);
                } else {
                    visibilityView.setImageResource(R.drawable.icon_appsetting_pwd_invisible);
                    // text, hidden password
                    passwordView.setInputType(129);
                }
                // Puts the cursor back at the end of the text after the input type is swapped.
                passwordView.setSelection(passwordView.getText()
                        .length());
                break;
        }
    }
}
