/*
 * Asks the channel's getMediaMap for name within the download manager's media collection, with
 * timeout 10000, and posts the returned map with status 0. TotalPhotosTask makes the same call
 * with the key "total_photos".
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class MediaQueryTask extends DeviceCommand{

    final String name;
    final int timeout;
    final DownloadManager owner;

    MediaQueryTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, String name)
    {
        super(deviceContext, 69, deviceId);
        owner = downloadManager;
        this.name = name;
        timeout = 10000;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        postResult(0, owner.channel.getMediaMap(channel, session, name, owner.mediaCollection, timeout));
    }
}
