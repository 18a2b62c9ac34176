/*
 * Queued by startBackground; posts the channel's getTaskInfo result for mode -1 with includeAll
 * true, with status 0 under command code 73. These are the same arguments getStorageInfo uses
 * synchronously.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class ModeSwitchTask extends DeviceCommand{

    final CameraCommandBase owner;
    final int mode = -1;
    final boolean includeAll = true;

    ModeSwitchTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i)
    {
        super(devicecontext, 73, i);
        owner = cameracommandbase;
    }

    @Override
    public final void execute(CommandChannel commandchannel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        postResult(0, owner.channel.getTaskInfo(commandchannel, session, mode, includeAll));
    }
}
