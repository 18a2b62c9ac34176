/*
 * Applies per-task state events from the download manager to the list, on the main thread.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.download.StateEvent;
import com.jaltatia.wearablecamera.core.download.StateListener;
import com.jaltatia.wearablecamera.utils.Logger;

public final class DownloadItemListener extends StateListener {

    final AlbumDownloadFragment fragment;

    DownloadItemListener(AlbumDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEventMainThread(StateEvent event) {
        // Events that arrive before the first load, or for tasks not in positionMap, are dropped.
        if (fragment.listItems.size() != 0 && fragment.adapter != null) {
            Integer absPosition = (Integer) fragment.positionMap.get(event.task.getId());
            if (absPosition == null) {
                Logger.debug();
                return;
            }

            // Only kind 1 events re-derive the entry's display code and the activity state. Every
            // other kind just redraws the row with the task's current values.
            if (event.kind == 1) {
                DownloadEntry entry = (DownloadEntry) fragment.listItems.get(absPosition);
                fragment.applyTaskState(entry);
                fragment.updateActivityState();
            }

            fragment.refreshItem(event.task);
        }
    }

}
