package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

/**
 * ViewPager item view holder class.
 */
final class ItemTag {
    /**
     * Distance from the last item when the page was created: list size minus 1 minus index.
     */
    public int position;
    /**
     * Adapter position when the page was instantiated.
     */
    public int index;
    public MediaInfo media;

    ItemTag() {
    }
}
