/*
 * Handles TaskPair events by handing the pair's second element, a StatusFlags value, to the live
 * view's updateBattery.
 */
package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.core.TaskPair;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;

public final class StreamInfoSubscriber {
    final MainLiveMode presenter;

    StreamInfoSubscriber(final MainLiveMode presenter) {
        this.presenter = presenter;
    }


    public final void onEventMainThread(final TaskPair pair) {
        final StatusFlags statusFlags = pair.second;
        presenter.model.view.updateBattery(statusFlags);
    }
}
