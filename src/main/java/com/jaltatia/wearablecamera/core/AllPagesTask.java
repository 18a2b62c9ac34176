/*
 * Collects every media entry from startId onward by asking the download manager's channel for
 * pages of 30 and appending each page to one list. Each next request starts at the uri of the
 * previous page's last entry. The loop ends at the first page shorter than 30, and the whole list
 * is then posted with status 0.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import java.util.ArrayList;

import org.json.JSONException;

final class AllPagesTask extends DeviceCommand{

    final int timeout = 5000;
    final DownloadManager owner;
    final String startId;

    AllPagesTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, String startId)
    {
        super(deviceContext, 70, deviceId);
        owner = downloadManager;
        this.startId = startId;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, InvalidUriException, ChannelException, JSONException
    {
        ArrayList mediaList = new ArrayList();
        String startId = this.startId;
        // Example: pages of 30, 30 and 12 entries take three requests and post 72 entries; an
        // empty first page posts an empty list.
        while(true)
        {
            ArrayList xMediaList = owner.channel.listMedia(channel, session, startId, owner.mediaCollection, 30, timeout);
            mediaList.addAll(xMediaList);
            if(xMediaList.size() < 30)
                break;
            startId = ((MediaInfo)xMediaList.get(-1 + xMediaList.size())).uri;
        }
        postResult(0, mediaList);
    }
}
