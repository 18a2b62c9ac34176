/*
 * Contract for getting thumbnail and current-frame bitmaps, recycling them, and drawing black.
 */
package com.jaltatia.media.codec;

import android.graphics.Bitmap;

public interface SnapshotSource {

    Bitmap getThumbnail();

    Bitmap getCurrentFrame();

    void recycle();

    void drawBlack();
}
