/*
 * Hides the fragment's activity loading dialog when run; AlbumDownloadCallback posts it with a 500
 * ms delay.
 */
package com.jaltatia.wearablecamera.ui.album;

final class ProgressDismissTask implements Runnable {
    final AlbumViewPagerFragment fragment;

    ProgressDismissTask(AlbumViewPagerFragment owner) {
        fragment = owner;
    }

    @Override
    public final void run() {
        fragment.activity.hideLoadingDialog();
    }
}
