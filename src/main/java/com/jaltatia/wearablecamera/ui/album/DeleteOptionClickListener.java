package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.wearablecamera.ui.view.AlbumListItem;

import java.util.ArrayList;

/**
 * Delete-options handler: deletes the clicked row's media (unlocking the locked ones first), then
 * always closes the options dialog.
 */
final class DeleteOptionClickListener implements AdapterView.OnItemClickListener {
    final AlbumActivity activity;
    final ArrayList items;

    DeleteOptionClickListener(AlbumActivity paramAlbumActivity, ArrayList paramArrayList) {
        this.activity = paramAlbumActivity;
        this.items = paramArrayList;
    }

    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        AlbumListItem localAlbumListItem = (AlbumListItem) this.items.get(paramInt);
        ArrayList localArrayList = (ArrayList) localAlbumListItem.data;
        if (localAlbumListItem.data != null) {
            // Unlocks then deletes only when position 1 is clicked and not everything is unlocked.
            // Every other click deletes plainly.
            if ((this.activity.getActiveFragment().isAllSelected()) || (paramInt != 1))
                this.activity.getActiveFragment().lockItems(localArrayList);
            else {
                this.activity.getActiveFragment().unlockItems(localArrayList);
            }
        }

        this.activity.dismissOptionsDialog();
    }
}
