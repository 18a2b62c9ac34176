/*
 * Sends info through the channel's updateMediaInfo with includeAll false and the caller's mode. It
 * posts that call's return value with status 0, under command code 44. An InvalidUriException
 * propagates from execute, as do the channel and JSON exceptions.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import org.json.JSONException;

final class MediaOperationTask extends DeviceCommand
{

	final DownloadManager owner;
    final MediaInfo info;
    final boolean includeAll = false;
    final int mode;

    MediaOperationTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, MediaInfo info, int mode)
    {
        super(deviceContext, 44, deviceId);
        owner = downloadManager;
        this.info = info;
        this.mode = mode;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, InvalidUriException, ChannelException, JSONException
    {
        postResult(0, owner.channel.updateMediaInfo(channel, session, info, includeAll, mode));
    }
}
