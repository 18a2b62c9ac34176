/*
 * Runs two steps over the same media and posts one combined GroupResult. The first is an "unlock"
 * pass through the download manager's updateMediaLocks, keyed by uri. The second is
 * removeBurstMembers for info and mediaList with timeout 10000. combineResults merges the unlock
 * result and the removeBurstMembers result in that order.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

final class UnlockAllTask extends DeviceCommand {

	final DownloadManager owner;
	final boolean includeAll = true;
	final ArrayList mediaList;
	final MediaInfo info;
	final int timeout = 10000;

	UnlockAllTask(DownloadManager downloadManager, DeviceContext deviceContext,
			int deviceId, ArrayList mediaList, MediaInfo info) {
		super(deviceContext, 118, deviceId);
		this.owner = downloadManager;
		this.mediaList = mediaList;
		this.info = info;
	}

	@Override
	public final void execute(CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {

		GroupResult unlockResult = new GroupResult();
		unlockResult.verbose = includeAll;
		unlockResult.type = "unlock";
		unlockResult.success = "all";

		HashMap unlockIds = new HashMap<String, MediaInfo>();

		// The loop variable shadows the info field; removeBurstMembers receives the field. Entries
		// that share a uri collapse to the last one.
		for (MediaInfo info : (ArrayList<MediaInfo>) mediaList)
			unlockIds.put(info.uri, info);

		// The same uri map is passed as both map arguments.
		owner.updateMediaLocks(unlockResult.type, unlockResult, unlockIds, unlockIds,
				includeAll, channel, session);

		GroupResult queryResult = new GroupResult();

		queryResult.verbose = includeAll;
		queryResult.success = "all";
		
		queryResult = owner.removeBurstMembers(channel, session, info, mediaList, includeAll,
				timeout);
		
		postResult(DownloadManager.combineResults(includeAll, new GroupResult[] { unlockResult,
				queryResult }));
	}

}
