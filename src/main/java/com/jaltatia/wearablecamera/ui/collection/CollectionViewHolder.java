/*
 * Caches one list row's icon, name and arrow views, so CollectionAdapter.getView looks them up
 * only when the row is first inflated.
 */
package com.jaltatia.wearablecamera.ui.collection;

import android.widget.ImageView;
import android.widget.TextView;

public final class CollectionViewHolder {
    final CollectionAdapter adapter;
    ImageView arrow;
    ImageView icon;
    TextView name;

    public CollectionViewHolder(CollectionAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
