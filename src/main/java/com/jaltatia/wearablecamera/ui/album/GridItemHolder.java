/*
 * Tag object holding a grid cell's child views, looked up once at inflation, so getView rebinds
 * recycled cells without searching again.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class GridItemHolder {

    public View bottomMask;

    public ImageView thumbnail;

    public TextView durationLabel;

    public ImageView typeIcon;

    public ImageView lockIcon;

    public ImageView selectIcon;

    public View maskView;

    public GridItemHolder() {
    }
}
