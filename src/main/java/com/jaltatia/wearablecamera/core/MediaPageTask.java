/*
 * Requests one page of up to 30 media entries starting at name, with timeout 15000, and posts it
 * with status 0. AllPagesTask makes the same listMedia call under command code 70, but repeats it
 * until a short page arrives and uses timeout 5000.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.InvalidUriException;

import java.util.ArrayList;

import org.json.JSONException;

final class MediaPageTask extends DeviceCommand{

    final String name;
    final int pageSize = 30;
    final int timeout = 15000;
    final DownloadManager owner;

    MediaPageTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, String name)
    {
        super(deviceContext, 70, deviceId);
        owner = downloadManager;
        this.name = name;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, InvalidUriException, ChannelException, JSONException
    {
        ArrayList mediaList = owner.channel.listMedia(channel, session, name, owner.mediaCollection, pageSize, timeout);
        postResult(0, mediaList);
    }
}
