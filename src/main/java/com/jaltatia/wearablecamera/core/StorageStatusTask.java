package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.StatusFlags;

import org.json.JSONException;

/**
 * Async form of getStatusFlags. Devices without status support get StatusFlags.create() with no
 * channel request, and either way status 0 is posted.
 */
final class StorageStatusTask extends DeviceCommand{
    final CameraCommandBase owner;

    StorageStatusTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i)
    {
        super(devicecontext, 82, i);
        owner = cameracommandbase;
    }

    @Override
    public final void execute(CommandChannel commandchannel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        StatusFlags statusflags;
        if(!owner.deviceContext.getSystemModule().getQueue().isEnabled())
            statusflags = StatusFlags.create();
        else
            statusflags = owner.channel.createSession(commandchannel, session);
        postResult(0, statusflags);
    }
}
