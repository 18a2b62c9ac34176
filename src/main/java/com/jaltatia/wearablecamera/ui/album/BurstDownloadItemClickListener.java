/*
 * Handles a tap in the download dialog built by onDownloadClick. It downloads the list attached to
 * the tapped row, and any tap closes the dialog.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;

final class BurstDownloadItemClickListener implements AdapterView.OnItemClickListener {
    final ArrayList items;
    final AlbumPageBurstFragment fragment;

    BurstDownloadItemClickListener(AlbumPageBurstFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView,
                                  int paramInt, long paramLong) {
        AlbumListItem localAlbumListItem = (AlbumListItem) items.get(paramInt);
        // data is the selection list attached in onDownloadClick; the header row has none.
        if (localAlbumListItem.data != null) {
            fragment.startDownload((ArrayList) localAlbumListItem.data);
        }
        // Runs for every row, so a tap on the header also closes the dialog.
        fragment.dismissDialogs();
    }
}
