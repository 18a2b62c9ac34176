/*
 * Handles a tap in the delete dialog for a locked item. A row with data calls exportOrDelete with
 * the current selection, and any tap closes the dialog.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;

final class BurstLockedDeleteItemClickListener implements AdapterView.OnItemClickListener {
    final ArrayList items;
    final MediaInfo info;
    final AlbumPageBurstFragment fragment;

    BurstLockedDeleteItemClickListener(AlbumPageBurstFragment fragment, ArrayList items, MediaInfo info) {
        this.fragment = fragment;
        this.items = items;
        this.info = info;
    }

    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        // The selection is read at tap time, not when the dialog was built.
        if (((AlbumListItem) items.get(paramInt)).data != null) {
            fragment.exportOrDelete(info, fragment.adapter.selectedItems);
        }
        fragment.dismissDialogs();
    }
}
