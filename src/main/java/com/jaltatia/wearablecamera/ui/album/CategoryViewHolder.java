/*
 * Holds the views of one category row so recycled rows skip the view lookups. thumbViews always
 * has three slots, matching the adapter's thumbnail ids.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.widget.ImageView;
import android.widget.TextView;

final class CategoryViewHolder
{

    final CategoryAdapter owner;
    ImageView thumbViews[];
    ImageView typeIcon;
    TextView nameText;
    TextView countText;
    ImageView maskView;

    CategoryViewHolder(CategoryAdapter categoryadapter)
    {
        owner = categoryadapter;
        thumbViews = new ImageView[3];
    }
}
