/*
 * Reports paste problems on the SSID field by writing a message into the fragment's ssidError line
 * and making it visible. One message is used for a rejected paste and another for an overflow.
 * SsidFocusListener hides the line on the next focus change.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.onboard.view.PasteListener;

final class PasteSsidListener implements PasteListener {
    final WifiSetupFragment fragment;

    PasteSsidListener(WifiSetupFragment wifisetupfragment) {
        fragment = wifisetupfragment;
    }

    @Override
    public final void onPasteRejected() {
        fragment.ssidError.setText(R.string.paste_ssid_error);
        fragment.ssidError.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPasteOverflow() {
        fragment.ssidError.setText(R.string.paste_ssid_length_error);
        fragment.ssidError.setVisibility(View.VISIBLE);
    }
}
