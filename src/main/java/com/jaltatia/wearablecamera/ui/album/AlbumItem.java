/*
 * Wraps a MediaInfo for the grid, copying its uri as fileName, its typeFlags, and the uri text
 * before the first "-" as dateKey; selected starts false and headerId is left for the caller.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

public final class AlbumItem {
    public String fileName;
    public String dateKey;
    public int mediaType;
    public boolean selected;
    public int headerId;
    public MediaInfo media;

    public AlbumItem() {
    }

    public AlbumItem(MediaInfo paramMediaInfo) {
        this.fileName = paramMediaInfo.uri;
        String[] arrayOfString = paramMediaInfo.uri.split("-");
        this.dateKey = arrayOfString[0];
        this.mediaType = paramMediaInfo.typeFlags;
        this.media = paramMediaInfo;
        this.selected = false;
    }
}
