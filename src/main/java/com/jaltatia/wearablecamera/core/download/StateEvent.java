/*
 * Kind 1 comes from postTaskAdded, kind 2 from postTaskChanged.
 */
package com.jaltatia.wearablecamera.core.download;

public final class StateEvent {
    public int kind;
    public DownloadTask task;

    public StateEvent(int type, DownloadTask task) {
        this.kind = type;
        this.task = task;
    }

}
