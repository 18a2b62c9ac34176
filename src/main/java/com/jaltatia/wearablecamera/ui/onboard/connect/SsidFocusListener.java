/*
 * Hides the SSID error line whenever the SSID field gains or loses focus, so paste and validation
 * messages clear as soon as focus moves.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

final class SsidFocusListener implements View.OnFocusChangeListener{
    final WifiSetupFragment fragment;

    SsidFocusListener(WifiSetupFragment wifisetupfragment) {
        fragment = wifisetupfragment;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        fragment.ssidError.setVisibility(View.GONE);
    }
}
