/*
 * Sends the prepared pending requests to the download manager once, on the handler's thread, under
 * a new sequence number. dataLoaded stops a second post from sending them again.
 */
package com.jaltatia.wearablecamera.ui.album;

final class DownloadPrepareRunnable implements Runnable {

    final AlbumDownloadFragment fragment;

    DownloadPrepareRunnable(AlbumDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (!fragment.dataLoaded) {
            fragment.dataLoaded = true;
            fragment.downloadController.getDispatcher().manager.reportTasks(++AlbumDownloadFragment.loadSequence, fragment.pendingDownloads);
        }
    }

}
