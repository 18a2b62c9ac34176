package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

/**
 * Queued by reset. Asks the channel to reset the device and posts status 0 with no data.
 */
final class ResetTask extends DeviceCommand
{

	final CameraCommandBase owner;
	ResetTask(CameraCommandBase cameracommandbase,
			DeviceContext devicecontext, int i)
	{
		super(devicecontext, 112, i);
		owner = cameracommandbase;
	}
	@Override
	public final void execute(CommandChannel commandchannel, Session session)
	throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
	{
		owner.channel.reset(commandchannel, session);
		postResult(0, null);
	}

}
