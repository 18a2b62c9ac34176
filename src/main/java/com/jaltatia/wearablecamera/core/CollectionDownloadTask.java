/*
 * Runs one browseMedia request on the download manager's channel for collectionId, filling the
 * given MediaCollection with timeout 30000. It posts the channel's return value with status 0,
 * under command code 86.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.download.MediaCollection;

import org.json.JSONException;

final class CollectionDownloadTask extends DeviceCommand{

    final DownloadManager owner;
    final String collectionId;
    final int timeout = 30000;
    final MediaCollection collection;

    CollectionDownloadTask(DownloadManager downloadManager, DeviceContext deviceContext, int deviceId, String collectionId, MediaCollection collection)
    {
        super(deviceContext, 86, deviceId);
        owner = downloadManager;
        this.collectionId = collectionId;
        this.collection = collection;
    }

    @Override
    public final void execute(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        postResult(0, owner.channel.browseMedia(channel, session, collectionId, timeout, collection));
    }
}
