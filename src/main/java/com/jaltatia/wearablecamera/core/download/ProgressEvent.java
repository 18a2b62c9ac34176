/*
 * Built by DownloadManager.postEvent; taskId carries the caller's cmd, kind 1 marks task reports
 * and kind 2 added batches.
 */
package com.jaltatia.wearablecamera.core.download;

public final class ProgressEvent {
    public Object data;
    public int kind;
    public int taskId;
    public int status;

    public ProgressEvent(int taskId, int kind, Object data){
        this.taskId = taskId;
        this.kind = kind;
        this.status = 0;
        this.data = data;
    }

}
