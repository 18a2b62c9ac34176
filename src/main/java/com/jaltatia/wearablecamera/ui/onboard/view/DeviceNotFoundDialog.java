/*
 * Alert-styled dialog with two buttons whose click behaviour is left entirely to the caller. The
 * constructor inflates the layout and looks up both buttons, and each setter attaches a listener
 * to one of them; the dialog adds no click handling of its own.
 */
package com.jaltatia.wearablecamera.ui.onboard.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jaltatia.wearablecamera.R;

public final class DeviceNotFoundDialog extends Dialog {
    private Button firstButton;
    private Button secondButton;

    public DeviceNotFoundDialog(Context context) {
        super(context, R.style.dialog_alert);
        setContentView(R.layout.dialog_device_not_found);
        firstButton = (Button) findViewById(R.id.dialog_first_btn);
        secondButton = (Button) findViewById(R.id.dialog_second_btn);
    }

    public final void setFirstListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }
    public final void setSecondListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
    }
}
