/*
 * Handles a tap in the delete confirmation dialog for an unlocked item. The confirm row carries
 * the MediaInfo, which goes as a one-entry map keyed by uri to startRemoveBatch after the loading
 * dialog is shown. The heading and cancel rows carry no data and only close the dialog.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;
import java.util.HashMap;

final class ItemDeleteListener implements AdapterView.OnItemClickListener {
    final AlbumViewPagerFragment fragment;
    final ArrayList items;

    ItemDeleteListener(AlbumViewPagerFragment parent, ArrayList choices) {
        fragment = parent;
        items = choices;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int sel, long id) {
        AlbumListItem option = (AlbumListItem) items.get(sel);
        if (option.data != null) {
            MediaInfo item = (MediaInfo) option.data;
            HashMap fileMap = new HashMap();
            fileMap.put(item.uri, item);
            fragment.activity.showLoadingDialog();
            fragment.downloadManager.startRemoveBatch(fileMap);
        }
        fragment.dismissDialogs();
    }
}
