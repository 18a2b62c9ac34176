package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.TaskChangedEvent;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.utils.Logger;

public final class LiveTaskSubscriber {
    final MainLiveMode owner;

    LiveTaskSubscriber(MainLiveMode owner) {
        this.owner = owner;
    }

    public final void onEventMainThread(TaskChangedEvent event) {
        Logger.flush();

        final TaskInfo info = event.info;

        // The state is updated from the task first, because the burst check below reads
        // stateChanged from it.
        owner.model.currentState.updateState(info);

        // A running burst of this session is stopped once the shutter is no longer long-pressed.
        if (info.isBurst() && info.isRunning() && !owner.model.view.getMainButton().isLongPressed()
                && owner.model.currentState.stateChanged) {
            owner.requestStop(info.type);
        }

        owner.handleModeChange(owner.model.currentState, true);
        // Errors for this screen's own task are surfaced only while the owner is not active.
        if (MainLiveMode.isMyTask(info) && !owner.active) {
            if (info.isSpaceError()) {
                owner.showSpaceError();
            } else if (info.isMemoryError()) {
                owner.model.view.showToastRes(R.string.liveview_toast_memory_error);
            }
        }

        if (owner.active) {
            owner.model.currentState.dirty = false;
            owner.clearActive();
        }
    }
}
