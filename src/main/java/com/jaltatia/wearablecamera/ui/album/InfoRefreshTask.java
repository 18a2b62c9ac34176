/*
 * Fills the info panel once the current item's create time is valid; until then it reposts itself
 * one second later through scheduleRefresh, until cancelRefresh removes it.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

final class InfoRefreshTask implements Runnable {
    final AlbumPageActivity activity;

    InfoRefreshTask(AlbumPageActivity albumviewpageractivity) {
        super();
        activity = albumviewpageractivity;
    }
    @Override
    public final void run() {
        MediaInfo mediaInfo = activity.getCurrentMediaInfo();
        if(mediaInfo.isCreateTimeValid()) {
            activity.showInfo(mediaInfo);
            return;
        }
        activity.scheduleRefresh();
    }
}
