/*
 * Reacts to a thumbnail tap after the view holder has already toggled the frame. It updates the
 * large image's check mark only when the tapped frame is the one shown. It then switches the
 * activity between its plain title bar and selection title mode by whether anything is selected.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.utils.CommonUtils;

final class BurstSelectionObserver implements BurstSelectionCallback {
    final AlbumPageBurstFragment fragment;

    BurstSelectionObserver(AlbumPageBurstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSelectionChanged(int index) {
        // index is a burstList index; the view holder has already removed the placeholder offset.
        if (fragment.adapter.indexOfSelected((MediaInfo) fragment.burstList.get(index)) >= 0) {
            if (index == fragment.currentBurstIndex) {
                fragment.setChecked(true);
            }
        } else {
            if (index == fragment.currentBurstIndex) {
                fragment.setChecked(false);
            }
        }

        BurstThumbnailAdapter localBurstThumbnailAdapter = fragment.adapter;
        if (localBurstThumbnailAdapter.selectedItems == null || localBurstThumbnailAdapter.selectedItems.size() == 0) {
            fragment.activity.showTitleBar();
        } else {
            fragment.activity.setTitleMode(CommonUtils.isPortrait(fragment.activity));
        }
    }
}
