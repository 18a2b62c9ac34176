/*
 * Fetches the channel's string value for name through the download manager and posts it with
 * status 0, under command code 43. Channel exceptions propagate from execute rather than being
 * posted.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class MediaByIdTask extends DeviceCommand{

    final String name;

    final DownloadManager owner;

    MediaByIdTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, String name)
    {
        super(deviceContext, 43, deviceId);
        owner = downloadManager;
        this.name = name;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        postResult(0, owner.channel.getStringValue(channel, session, name));
    }
}
