/*
 * Makes a single searchMedia request from startId to endId for count entries, with includeAll
 * false and timeout 5000, and posts the list unchanged. FullMediaListTask shares command code 21
 * but pages in steps of 30 and trims the trailing group; this task does neither, so the caller
 * sets the entry count.
 */
package com.jaltatia.wearablecamera.core;

import java.util.ArrayList;

import org.json.JSONException;

final class PagedMediaListTask extends DeviceCommand{

    final int count;
    final boolean includeAll = false;
    final DownloadManager owner;
    final String startId;
    final String endId;
    final int timeout;

    PagedMediaListTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, String startId, String endId, int count)
    {
        super(deviceContext, 21, deviceId);
        owner = downloadManager;
        this.startId = startId;
        this.endId = endId;
        this.count = count;
        timeout = 5000;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        ArrayList medialist = owner.channel.searchMedia(channel, session, startId, endId, owner.mediaCollection, includeAll, count, timeout);
        postResult(0, medialist);
    }
}
