/*
 * Text watcher that enables the confirm button of a WifiPasswordDialog only while the field holds
 * 8 to 63 characters. It writes straight to the dialog's package-visible secondButton.
 */
package com.jaltatia.wearablecamera.ui.onboard.view;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordLengthWatcher
        implements TextWatcher {
    final WifiPasswordDialog dialog;

    PasswordLengthWatcher(WifiPasswordDialog dialog1) {
        dialog = dialog1;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int len = editable.length();
        // Both bounds are inclusive: 7 characters disables the button, 8 and 63 enable it, and 64
        // disables it again.
        if (len >= 8 && len <= 63) {
            dialog.secondButton.setEnabled(true);
        } else {
            dialog.secondButton.setEnabled(false);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }
}
