/*
 * A result record handed back through manager.handler. Which fields are filled depends on type;
 * for example, download events fill state and progress.
 */
package com.jaltatia.wearablecamera.update;

import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;

public final class ServiceMessage {
    public UpdateInfo info;
    public LatestDevInfo hardware;
    public boolean[] flags = new boolean[3];
    public int result;
    public int progress;
    public int type;
    public int errorCode;
    public int retries;
    public int state;
    public int taskId;
    public boolean flag;
    public long taskIdLong;
}
