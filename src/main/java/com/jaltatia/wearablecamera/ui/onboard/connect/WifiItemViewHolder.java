/*
 * Holds the SSID TextView of one list row, so a recycled row skips findViewById.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.widget.TextView;

final class WifiItemViewHolder {
    TextView text;
}
