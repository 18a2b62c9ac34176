/*
 * Command with code 118 that works in two passes over items. First it collects the entries already
 * marked locked and unlocks them through updateMediaLocks; because lockFlag is true, uris that
 * fail are removed from items. Then it runs downloadMediaBatches on what remains of items and
 * posts both results merged by combineResults.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

final class UnlockTask extends DeviceCommand {

	final int position;
	final HashMap items;
	final boolean lockFlag;
	final DownloadManager owner;

	UnlockTask(DownloadManager owner, DeviceContext context, int seq,
			HashMap items, int position) {
		super(context, 118, seq);
		this.owner = owner;

		lockFlag = true;
		this.items = items;
		this.position = position;
	}

	@Override
	public final void execute(CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {
		GroupResult unlockFailResult = new GroupResult();
		unlockFailResult.verbose = lockFlag;
		unlockFailResult.type = "unlock";
		unlockFailResult.success = "all";
		HashMap lockedMedia = new HashMap();
		// Example: for items {a locked, b not, c locked} where c fails to unlock, lockedMedia is
		// {a, c}, c leaves items, and the second pass sees only a and b.
		Iterator mapIt = items.entrySet().iterator();

		Map.Entry mapEntry;
		MediaInfo mediaInfo;
		while (mapIt.hasNext()) {
			mapEntry = (Map.Entry) mapIt.next();
			mediaInfo = (MediaInfo) mapEntry.getValue();
			if (mediaInfo.locked)
				lockedMedia.put(mapEntry.getKey(), mapEntry.getValue());

		}

		owner.updateMediaLocks("unlock", unlockFailResult, lockedMedia, items,
				lockFlag, channel, session);
		GroupResult unlockFailListResult = new GroupResult();
		unlockFailListResult.verbose = lockFlag;
		unlockFailListResult.success = "all";
		owner.downloadMediaBatches(items, lockFlag, unlockFailListResult,
				channel, session);

		ArrayList batchResult = new ArrayList();
		batchResult.add(unlockFailResult);
		batchResult.add(unlockFailListResult);

		postResult(DownloadManager.combineResults(lockFlag,
				(GroupResult[]) batchResult.toArray(new GroupResult[batchResult
						.size()])));

	}

}
