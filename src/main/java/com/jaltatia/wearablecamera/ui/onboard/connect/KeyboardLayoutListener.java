/*
 * After each layout pass, judges whether the soft keyboard is open by comparing the root view's
 * height with the bottom of the visible window frame. It then scrolls the watched view so the
 * password field can stay in sight. WifiSetupFragment registers it only in landscape and removes
 * it in onDestroyView.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final WifiSetupFragment fragment;
    final View rootView;

    KeyboardLayoutListener(WifiSetupFragment wifisetupfragment, View view) {
        fragment = wifisetupfragment;
        rootView = view;
    }

    @Override
    public final void onGlobalLayout() {
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Example: a root height of 1080 and a visible frame bottom of 600 give 480, which is over
        // the 100-pixel threshold and counts as a keyboard.
        int heightDiff = rootView.getRootView().getHeight() - r.bottom;
        boolean keyboardShown = heightDiff > 100; // if more than 100 pixels, its probably a keyboard

        if (keyboardShown) {
            // While the keyboard is up, the view scrolls only when the password field has focus;
            // with the SSID field focused it keeps its current position.
            if (fragment.pwdEdit.hasFocus())
                rootView.scrollTo(0, fragment.scrollOffset);
        } else {
            // With the keyboard gone, the scroll always returns to the top.
            rootView.scrollTo(0, 0);
        }
    }
}
