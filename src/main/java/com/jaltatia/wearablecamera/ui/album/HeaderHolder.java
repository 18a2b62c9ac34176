package com.jaltatia.wearablecamera.ui.album;

import android.widget.TextView;

/**
 * Grid view header view holder class.
 */
public final class HeaderHolder {
    /**
     * Header date text view, looked up once and kept in the view's tag.
     */
    public TextView titleView;

    public HeaderHolder() {
    }
}
