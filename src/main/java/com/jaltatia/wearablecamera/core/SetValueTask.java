/*
 * Queued by setValue; sends one key and value through the channel's setValue and posts the key
 * itself with status 0, so a listener can see which setting was written. Command code 68 is shared
 * with MapApplyTask, which posts no data.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class SetValueTask extends DeviceCommand{

    final String key;
    final CameraCommandBase owner;
    final Object value;

    SetValueTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i, String s, Object obj)
    {
        super(devicecontext, 68, i);
        owner = cameracommandbase;
        key = s;
        value = obj;
    }

    @Override
    public final void execute(CommandChannel commandchannel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, MessageMismatchException, ChannelException, JSONException
    {
        owner.channel.setValue(commandchannel, session, key, value);
        postResult(0, key);
    }
}
