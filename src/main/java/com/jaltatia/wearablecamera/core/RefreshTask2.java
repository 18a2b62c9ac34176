package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

/**
 * Queued by startAsync. Asks the channel to refresh and posts status 0 with no data.
 */
final class RefreshTask2 extends DeviceCommand
{

	final CameraCommandBase owner;
	RefreshTask2(CameraCommandBase cameracommandbase,
			DeviceContext devicecontext, int i)
	{
		super(devicecontext, 112, i);
		owner = cameracommandbase;
	}
	@Override
	public final void execute(CommandChannel commandchannel, Session session)
	throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
	{
		owner.channel.reboot(commandchannel, session);
		postResult(0, null);
	}

}
