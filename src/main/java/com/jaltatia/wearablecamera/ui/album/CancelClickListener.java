/*
 * Stops a row's download when its cancel button is clicked, then updates the fragment's maps and
 * activity state and redraws the list. Completed entries (code 4), whose button shows the done
 * icon, are ignored.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final AlbumDownloadAdapter adapter;

    CancelClickListener(AlbumDownloadAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        DownloadEntry entry = (DownloadEntry) v.getTag();
        if (entry.state != 4) {
            adapter.fragment.getDownloadController().getDispatcher().dispatchStop(entry.download);
            adapter.fragment.markStopped(entry.download);
            adapter.fragment.updateActivityState();
            adapter.notifyDataSetChanged();
        }
    }

}
