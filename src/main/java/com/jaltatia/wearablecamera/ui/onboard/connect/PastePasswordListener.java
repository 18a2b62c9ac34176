/*
 * Reports paste problems on the password field by writing a message into the fragment's pwdError
 * line and making it visible. One message is used when WifiEditText rejects a paste and another
 * when the paste overflows. PasswordFocusListener hides the line again when the field gains focus.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.onboard.view.PasteListener;

final class PastePasswordListener implements PasteListener {
    final WifiSetupFragment fragment;

    PastePasswordListener(WifiSetupFragment wifisetupfragment) {
        fragment = wifisetupfragment;
    }

    @Override
    public final void onPasteRejected() {
        fragment.pwdError.setText(R.string.paste_pwd_error);
        fragment.pwdError.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPasteOverflow() {
        fragment.pwdError.setText(R.string.paste_pwd_length_error);
        fragment.pwdError.setVisibility(View.VISIBLE);
    }
}
