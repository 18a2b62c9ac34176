/*
 * Caches one history row's icon, name, status text and status icon so recycled rows skip view
 * lookups.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.widget.ImageView;
import android.widget.TextView;

final class HistoryViewHolder {
    ImageView icon;
    TextView nameText;
    TextView statusText;
    ImageView statusIcon;
    final HistoryListAdapter adapter;

    HistoryViewHolder(HistoryListAdapter adapter) {
        this.adapter = adapter;
    }
}
