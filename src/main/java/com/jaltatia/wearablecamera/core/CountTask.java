/*
 * Queued by countItems; reads the channel's getVersion value and posts it as an Integer with
 * status 0, under command code 12.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class CountTask extends DeviceCommand
{

	final CameraCommandBase owner;
	CountTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i)
	{
		super(devicecontext, 12, i);
		owner = cameracommandbase;
	}
	@Override
	public final void execute(CommandChannel commandchannel, Session session)
	throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
{
	int i = owner.channel.getVersion(commandchannel, session);
	postResult(0, Integer.valueOf(i));
}

}
