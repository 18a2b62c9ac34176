package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.TaskChangedEvent;

public final class DownloadEventListener {
    final DownloadManager manager;

    DownloadEventListener(DownloadManager manager){
        this.manager = manager;
    }

    /**
     * A finished task update resumes idle tasks, and any other update sends pauseAll. Both affect
     * only priority-1 tasks.
     */
    public final void onEventMainThread(TaskChangedEvent taskChangedEvent){
        if(taskChangedEvent.info.isFinished()){
            this.manager.queue.resumeAll();
        } else {
            this.manager.queue.pauseAll();
        }
    }
}
