/*
 * Hands info and mediaList to the download manager's removeBurstMembers with includeAll true and
 * timeout 10000. It posts the returned GroupResult through the one-argument postResult. mediaList
 * is held by reference, so changes the caller makes before execute runs are seen here. Command
 * code 42 is shared with MediaMapTask.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import java.util.ArrayList;

import org.json.JSONException;

final class MediaListTask extends DeviceCommand{

    final DownloadManager owner;
    final MediaInfo info;
    final ArrayList mediaList;
    final boolean includeAll = true;
    final int timeout = 10000;

    MediaListTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, MediaInfo info, ArrayList mediaList)
    {
        super(deviceContext, 42, deviceId);
        owner = downloadManager;
        this.info = info;
        this.mediaList = mediaList;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        GroupResult groupresult = owner.removeBurstMembers(channel, session, info, mediaList, includeAll, timeout);
        postResult(groupresult);
    }
}
