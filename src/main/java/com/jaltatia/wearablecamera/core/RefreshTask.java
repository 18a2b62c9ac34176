/*
 * Command with code 114 that posts the device list with result 0. It fetches through the manager's
 * own connection and session, not the arguments that execute receives.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class RefreshTask extends DeviceCommand {

	final DownloadManager owner;

	RefreshTask(DownloadManager owner, DeviceContext context, int seq) {
		super(context, 114, seq);
		this.owner = owner;
	}

	@Override
	public final void execute(CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {
		postResult(0, owner.fetchDeviceList());
	}

}
