/*
 * Queued by release through reconnect. The channel cache is cleared with the session passed to
 * execute before the context's session is replaced by createDefaultSession. Status 0 is then
 * posted with no data.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class ReconnectTask extends DeviceCommand{
	
    final CameraCommandBase owner;

    ReconnectTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i)
    {
        super(devicecontext, 4, i);
        owner = cameracommandbase;
    }

    @Override
    public final void execute(CommandChannel commandchannel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        owner.channel.clearCache(commandchannel, session);
        owner.deviceContext.setSession(owner.deviceContext.createDefaultSession());
        postResult(0, null);
    }
}
