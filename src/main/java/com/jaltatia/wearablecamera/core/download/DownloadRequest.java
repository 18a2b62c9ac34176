/*
 * Describes one download to be turned into a task. createSingle carries one MediaInfo; createBatch
 * also carries a list and sets batch. Every request starts with 0 downloaded, 0 total and priority
 * 1.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import java.util.ArrayList;

public final class DownloadRequest {
    public boolean batch;
    public MediaInfo info;
    public ArrayList list;
    public final String path;
    public long downloaded;
    public long total;
    public int type;
    public int priority;

    private DownloadRequest(MediaInfo parent, ArrayList list, boolean batch, int key, String path){
        this.info = parent;
        this.list = list;
        this.batch = batch;
        this.type = key;
        this.path = path;
        this.downloaded = 0;
        this.total = 0;
        this.priority = 1;
    }

    public static DownloadRequest createSingle(MediaInfo info, int type, String path){
        return new DownloadRequest(info, null, false, type, path);
    }

    public static DownloadRequest createBatch(MediaInfo info, ArrayList list, int type, String path){
        return new DownloadRequest(info, list, true, type, path);
    }

}
