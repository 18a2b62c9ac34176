package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;

/**
 * Handles a tap in the album options list. An item with a non-null tag passes it to
 * AlbumActivity.startDownload and leaves edit mode in the active fragment. The dialog closes on every tap.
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
        if(item.data != null) {
            AlbumActivity.startDownload(activity, (Integer)item.data);
            activity.getActiveFragment().exitEditMode();
        }
        activity.dismissOptionsDialog();
    }
}
