/*
 * Plain data grouping an array of media under a title, date and key.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

public final class AlbumSection {
    public String title, date;
    public MediaInfo[] mediaItems;
    public String key;

    public AlbumSection() {
    }
}
