/*
 * Relays download-manager events to the fragment while it is started. Event types 4 and 11 pass
 * their status and payload to handleDeleteResult, type 3 shows the loading dialog, and other types
 * are ignored.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.download.MediaStoreListener;

final class BurstDownloadListener implements MediaStoreListener {
    final AlbumPageBurstFragment fragment;

    BurstDownloadListener(AlbumPageBurstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(int paramInt1, int paramInt2, Object paramObject) {
        switch (paramInt1) {
            default:
                return;
            case 4:
            case 11:
                fragment.handleDeleteResult(paramInt2, paramObject);
                return;
            // Case 3 leaves the switch and reaches the line below it.
            case 3:
        }
        fragment.activity.showLoadingDialog();
    }
}
