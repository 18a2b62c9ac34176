/*
 * Queued by loadPage; reads the channel's integer value for key and posts it as an Integer with
 * status 0, under command code 87.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class StringIntTask extends DeviceCommand{
    final String key;
    final CameraCommandBase owner;

    StringIntTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i, String s)
    {
        super(devicecontext, 87, i);
        owner = cameracommandbase;
        key = s;
    }

    @Override
    public final void execute(CommandChannel commandchannel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        int i = owner.channel.getIntValue(commandchannel, session, key);
        postResult(0, Integer.valueOf(i));
    }
}
