/*
 * Forwards a back-arrow click from InitWifiFragment to its activity's onBackPressed, so the arrow
 * behaves like the device back key.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final InitWifiFragment fragment;

    BackClickListener(InitWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
