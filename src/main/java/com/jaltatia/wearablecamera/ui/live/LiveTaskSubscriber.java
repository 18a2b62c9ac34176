package com.jaltatia.wearablecamera.ui.live;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.TaskChangedEvent;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.utils.Logger;

final class LiveTaskSubscriber {
    final MainLiveMode owner;

    LiveTaskSubscriber(MainLiveMode owner) {
        this.owner = owner;
    }

    public final void onEventMainThread(TaskChangedEvent event) {
        Logger.flush();

        final TaskInfo info = event.info;

        // The state is updated from the task first, because the burst check below reads
        // pendingAction from it.
        owner.presenter.state.updateState(info);

        // A running burst is stopped only when no stop was already requested and an action is
        // pending.
        if (info.isBurst() && info.isRunning() && !owner.presenter.device.getStopState().isRequested()
                && owner.presenter.state.pendingAction) {
            owner.presenter.device.setStopRequested(true);
            owner.requestStop(info.type);
        }

        owner.handleModeChange(owner.presenter.state, true);
        // Errors for this screen's own task are surfaced only while the owner is not active.
        if (MainLiveMode.isMyTask(info) && !owner.active) {
            if (info.isSpaceError()) {
                owner.showSpaceError();
            } else if (info.isMemoryError()) {
                owner.presenter.device.showToast(R.string.liveview_toast_memory_error);
            }
        }

        if (owner.active) {
            owner.presenter.state.dirty = false;
            owner.setupIno();
        }
    }
}
