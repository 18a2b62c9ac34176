/*
 * Command with code 81 that locks or unlocks the given media according to its name: the name lock
 * sets locked on each entry that remains, and any other name clears it. lockFlag is always true,
 * so results are verbose and failed uris are dropped from items before the flags are set.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.GroupResult;

import java.util.HashMap;

import org.json.JSONException;

final class LockTask extends DeviceCommand {

	final HashMap items;
	final String name;
	final boolean lockFlag;
	final DownloadManager owner;

	LockTask(DownloadManager owner, DeviceContext context, int seq,
			String name, HashMap items) {
		super(context, 81, seq);
		this.owner = owner;

		lockFlag = true;
		this.name = name;
		this.items = items;
	}

	@Override
	public final void execute(CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {
		GroupResult result = new GroupResult();
		result.verbose = lockFlag;
		result.type = name;
		result.success = "all";
		// items is passed as both maps, so the flag loop skips every uri that failed.
		owner.updateMediaLocks(name, result, items, items, lockFlag, channel,
				session);
		postResult(result);
	}

}
