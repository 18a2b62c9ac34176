/*
 * Command with code 46 that asks the owner's channel to stop recording, then posts result 0 with
 * no payload; if stopRecording throws, nothing is posted here.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class FlushTask extends DeviceCommand {

	final ControlTaskBase owner;

	FlushTask(ControlTaskBase owner, DeviceContext context, int seq) {
		super(context, 46, seq);
		this.owner = owner;
	}

	@Override
	public final void execute(CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {
		owner.channel.stopRecording(channel, session);
		postResult(0, null);
	}
}
