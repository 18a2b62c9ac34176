/*
 * Combines two channel reads into one posted map: the state map from getStateMap, plus the
 * "total_photos" entry of a getMediaMap query with timeout 15000.
 */
package com.jaltatia.wearablecamera.core;

import java.util.HashMap;

import org.json.JSONException;

final class TotalPhotosTask extends DeviceCommand
{

	 final DownloadManager owner;

	    TotalPhotosTask(DownloadManager downloadManager, DeviceContext devicecontext, int i)
	    {
	        super(devicecontext, 119, i);
	        owner = downloadManager;
	    }

	    @Override
	    public final void execute(CommandChannel commandchannel, Session session)
	        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
	    {
	        HashMap hashmap = owner.channel.getStateMap(commandchannel, session);
	        // put overwrites any "total_photos" entry the state map already holds, and stores null
	        // when the media map lacks that key.
	        hashmap.put("total_photos", owner.channel.getMediaMap(commandchannel, session, "total_photos", owner.mediaCollection, 15000).get("total_photos"));
	        postResult(0, hashmap);
	    }
}
