/*
 * Searches media from startId to endId in pages of 30. Once a page is full, it keeps fetching from
 * the last entry's uri until a page comes back short. The first-dash part of the first page's last
 * uri fixes a group. If a later page makes the list end in another group, trailing entries are
 * dropped until the list ends in that group again, and the list is posted at once.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;

import java.util.ArrayList;

import org.json.JSONException;

final class FullMediaListTask extends DeviceCommand{

    final boolean includeAll = false;
    final DownloadManager owner;
    final String startId;
    final String endId;
    final int pageSize = 30;
    final int timeout = 15000;

    FullMediaListTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, String startId, String endId)
    {
        super(deviceContext, 21, deviceId);
        owner = downloadManager;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        ArrayList mediaList = owner.channel.searchMedia(channel, session, startId, endId, owner.mediaCollection, includeAll, pageSize, timeout);
        if(mediaList.size() >= pageSize)
        {
            ArrayList xMediaList;
            String s = MediaUtils.firstDashPart(((MediaInfo)mediaList.get(-1 + mediaList.size())).uri);
            // The first pass never trims, since s came from this same last entry.
            do
            {
                // Once the list ends in another group, drop that group's items and stop paging
                if(s.compareTo(MediaUtils.firstDashPart(((MediaInfo)mediaList.get(-1 + mediaList.size())).uri)) != 0)
                {
                    // Terminates because the first page's last entry, in group s, is still in the
                    // list. Example: if the first page ends in A and the second ends A, A, B, B,
                    // both B entries are removed.
                    while(s.compareTo(MediaUtils.firstDashPart(((MediaInfo)mediaList.get(-1 + mediaList.size())).uri)) != 0)
                        mediaList.remove(-1 + mediaList.size());
                    postResult(0, mediaList);
                    return;
                }

                String s1 = ((MediaInfo)mediaList.get(-1 + mediaList.size())).uri;
                xMediaList = owner.channel.searchMedia(channel, session, s1, endId, owner.mediaCollection, includeAll, pageSize, timeout);
                mediaList.addAll(xMediaList);
            } while(xMediaList.size() >= pageSize);
        }
        postResult(0, mediaList);
    }
}
