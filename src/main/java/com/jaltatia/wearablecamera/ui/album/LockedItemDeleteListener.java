/*
 * Handles a tap in the delete dialog for a locked item. The row carrying the MediaInfo shows the
 * loading dialog and passes a one-entry map keyed by the item's uri to startExportBatch. Rows
 * without data only close the dialog, which every tap does.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;
import java.util.HashMap;

final class LockedItemDeleteListener implements AdapterView.OnItemClickListener {
    final AlbumViewPagerFragment fragment;
    final ArrayList items;

    LockedItemDeleteListener(AlbumViewPagerFragment parent, ArrayList choices) {
        fragment = parent;
        items = choices;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AlbumListItem choice = (AlbumListItem) items.get(position);
        if (choice.data != null) {
            MediaInfo currentItem = (MediaInfo) choice.data;
            HashMap itemMap = new HashMap();
            itemMap.put(currentItem.uri, currentItem);
            fragment.activity.showLoadingDialog();
            fragment.downloadManager.startExportBatch(itemMap);
        }
        fragment.dismissDialogs();
    }
}
