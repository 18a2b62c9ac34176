/*
 * Text watcher that rolls the field back to its previous content whenever an edit leaves any
 * character outside a fixed allowed set, and shows or hides an error hint to match.
 * beforeTextChanged records the pre-edit text and afterTextChanged scans the result and restores
 * that snapshot. The selfChanging flag keeps the restore from re-entering either step.
 */
package com.jaltatia.wearablecamera.ui.onboard.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

public class WifiInputWatcher implements TextWatcher {
    private static final String TAG = WifiInputWatcher.class.getSimpleName();
    /**
     * True only while the watcher itself rewrites the text, so the callbacks triggered by that
     * rewrite neither overwrite lastText nor re-run the scan.
     */
    private boolean selfChanging = false;
    private String lastText;
    private int inputType;
    private TextView hintView;

    public WifiInputWatcher(int inputType, TextView hintView) {
        this.inputType = inputType;
        this.hintView = hintView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String message = "afterTextChanged s=" + s + "#lastText=" + lastText;
        Logger.d();
        if (selfChanging) {
            return;
        }

        boolean emojiDetected = false;
        for (int i = 0; i < s.length(); i++) {
            boolean contains = true;
            char ch = s.charAt(i);
            if (inputType == 0) {
                contains = CommonUtils.containsChar(
                        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ;[]{}~!@$%^&()-=_+ ",
                        ch);
            } else if (inputType == 1) {
                contains = CommonUtils.containsChar(
                        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ;[]{}~!@$%^&()-=_+ ",
                        ch);
            }
            if (!contains) {
                emojiDetected = true;
                selfChanging = true;
                // Replaces the whole content with the saved snapshot, e.g. "ab" followed by a
                // typed "é" goes back to "ab"; the loop then stops at the first bad character.
                s.replace(0, s.length(), lastText, 0, lastText.length());
                selfChanging = false;
                break;
            }
        }

        // Any rejected edit shows the hint and any clean edit hides it again; inputType 0 uses the
        // SSID error string and 1 the password error string.
        if (emojiDetected) {
            hintView.setVisibility(View.VISIBLE);
            if (inputType == 0) {
                hintView.setText(R.string.wifi_ssid_error);
            } else if (inputType == 1) {
                hintView.setText(R.string.wifi_pwd_error);
            }
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String message = "beforeTextChanged s=" + s + "#start=" + start + "#count=" + count +
                "#after=" + after;
        Logger.d();
        if (selfChanging) {
            return;
        }
        lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String message = "onTextChanged s=" + s + "#start=" + start + "#before=" + before +
                "#count=" + count;
        Logger.d();
    }
}
