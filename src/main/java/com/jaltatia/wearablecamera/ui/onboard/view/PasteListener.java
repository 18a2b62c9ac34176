/*
 * Callbacks WifiEditText fires when it refuses a paste or flags one as overflow.
 */
package com.jaltatia.wearablecamera.ui.onboard.view;

public interface PasteListener {
    void onPasteRejected();
    void onPasteOverflow();
}
