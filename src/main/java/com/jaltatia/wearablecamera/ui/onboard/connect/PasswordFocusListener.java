/*
 * Checks the password when the field loses focus and keeps the landscape scroll in step with
 * focus. On blur, the result of CommonUtils.isValidWifiPassword decides the error line: codes -3
 * and -5 show the minimum-length message, and any other code hides it. On focus, the error is
 * hidden. In landscape, blur scrolls rootLayout back to the top and focus scrolls it down by
 * scrollOffset, the same offset KeyboardLayoutListener uses.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.utils.CommonUtils;

final class PasswordFocusListener implements View.OnFocusChangeListener {
    final WifiSetupFragment fragment;

    PasswordFocusListener(WifiSetupFragment wifisetupfragment) {
        fragment = wifisetupfragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            int i = CommonUtils.isValidWifiPassword(fragment.pwdEdit.getText().toString(), false);
            // Only these two codes produce a message; every other return value, including success,
            // leaves the error hidden.
            if (i == -3 || i == -5) {
                fragment.pwdError.setText(R.string.pwd_min_length_error);
                fragment.pwdError.setVisibility(View.VISIBLE);
            } else {
                fragment.pwdError.setVisibility(View.GONE);
            }
            if (fragment.landscape)
                fragment.rootLayout.scrollTo(0, 0);
        } else {
            fragment.pwdError.setVisibility(View.GONE);
            if (fragment.landscape)
                fragment.rootLayout.scrollTo(0, fragment.scrollOffset);
        }
    }

}
