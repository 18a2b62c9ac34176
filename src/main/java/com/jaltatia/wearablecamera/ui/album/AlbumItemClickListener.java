package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;

/**
 * Handles a tap in the album options list. An item with a non-null tag passes it to
 * AlbumActivity.access$100 and refreshes the active fragment. The dialog closes on every tap.
 */
final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumActivity activity;
    final ArrayList items;

    AlbumItemClickListener(AlbumActivity albumactivity, ArrayList arraylist) {
        super();
        activity = albumactivity;
        items = arraylist;
    }

    /* ------- AdapterView.OnItemClickListener Methods -------- */
    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        AlbumListItem item = (AlbumListItem)items.get(position);
        if(item.tag != null) {
            AlbumActivity.access$100(activity, (Integer)item.tag);
            activity.getActiveFragment().refresh();
        }
        activity.dismissOptionsDialog();
    }
}
