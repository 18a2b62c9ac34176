/*
 * Re-enqueues a row's download when its retry button is clicked, marks it running, updates the
 * activity state and redraws the list. Unlike cancel, it does not check the entry's state.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final AlbumDownloadAdapter adapter;

    RetryClickListener(AlbumDownloadAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        DownloadEntry entry = (DownloadEntry) v.getTag();
        adapter.fragment.getDownloadController().getDispatcher().dispatchEnqueue(entry.download);
        adapter.fragment.markRunning(entry.download);
        adapter.fragment.updateActivityState();
        adapter.notifyDataSetChanged();
    }

}
