/*
 * Command with code 45 that queries one named media through the owner's channel, against the
 * manager's current media collection, and posts the answer with result 0.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class LookupTask extends DeviceCommand {

	final String name;
	final DownloadManager owner;

	LookupTask(DownloadManager owner, DeviceContext context, int seq,
			String name) {
		super(context, 45, seq);
		this.owner = owner;
		this.name = name;
	}

	@Override
	public final void execute(CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {
		postResult(0,
				owner.channel.queryMedia(channel, session, name,
						owner.mediaCollection));
	}

}
