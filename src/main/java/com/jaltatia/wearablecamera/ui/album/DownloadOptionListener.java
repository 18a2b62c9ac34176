/*
 * Handles a tap in the download options dialog. A row carrying data starts a download at that
 * quality through AlbumViewPagerFragment.openDownload, and every tap closes the dialog.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;

final class DownloadOptionListener implements AdapterView.OnItemClickListener {
    final AlbumViewPagerFragment fragment;
    final ArrayList items;

    DownloadOptionListener(AlbumViewPagerFragment parent, ArrayList choices) {
        fragment = parent;
        items = choices;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int sel, long id) {
        AlbumListItem selected = (AlbumListItem) items.get(sel);
        // The heading row has no data, so tapping it only closes the dialog.
        if (selected.data != null) {
            // data is the boxed quality set in onDownloadClick: 1 for full size, 0 for the
            // screen-size copy.
            int selectedQuality = (int) selected.data;
            fragment.openDownload(selectedQuality);
        }
        fragment.dismissDialogs();
    }
}
