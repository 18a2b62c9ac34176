/*
 * Receives the answers to the fragment's reportTasks requests on the main thread. Answers whose id
 * is not the latest loadSequence are ignored.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.download.ProgressEvent;
import com.jaltatia.wearablecamera.core.download.ProgressListener;

import java.util.LinkedHashMap;

public final class DownloadLoadListener extends ProgressListener {

    final AlbumDownloadFragment fragment;

    DownloadLoadListener(AlbumDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEventMainThread(ProgressEvent event) {
        if (event.taskId == AlbumDownloadFragment.loadSequence) {
            // Kind 2 triggers a fresh reloadAll under a new sequence. Any other answer carries the
            // task map that loadItems shows.
            if (event.kind == 2) {
                fragment.reloadAll();
            } else {
                fragment.loadItems((LinkedHashMap) event.data);
                fragment.downloadController.getDispatcher().dispatchProgressListener(fragment.statusListener);
            }
        }
    }

}
