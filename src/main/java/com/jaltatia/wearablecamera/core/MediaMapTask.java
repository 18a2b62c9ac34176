/*
 * Builds a GroupResult marked verbose with success "all". downloadMediaBatches then works through
 * map over the given channel and session and records outcomes in that GroupResult, which is then
 * posted. The map is held by reference, and the command code is 42, as in MediaListTask.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.GroupResult;

import java.util.HashMap;

import org.json.JSONException;

final class MediaMapTask extends DeviceCommand{

    final DownloadManager owner;
    final boolean includeAll = true;
    final HashMap map;
    final int timeout;

    MediaMapTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, HashMap map, int timeout)
    {
        super(deviceContext, 42, deviceId);
        owner = downloadManager;
        this.map = map;
        this.timeout = timeout;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        GroupResult groupresult = new GroupResult();
        groupresult.verbose = includeAll;
        groupresult.success = "all";
        owner.downloadMediaBatches(map, includeAll, groupresult, channel, session);
        postResult(groupresult);
    }
}
