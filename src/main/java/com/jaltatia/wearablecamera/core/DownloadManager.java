/*
 * Manages media on a connected camera. Subclass factories build its loader, cache and scheduler,
 * and schedule methods wrap each request in a command that is handed to executeCommand. The
 * commands, such as LockTask, UnlockTask, LookupTask and RefreshTask, call back into the
 * package-private helpers here. Those helpers split uri maps into batches, send each batch through
 * the module's channel and fold the failures into a GroupResult. mediaCollection is state shared
 * with those commands and is passed to every batch call. startDownload takes a separate path and
 * runs a task on the subclass's download executor.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.core.download.DownloadCache;
import com.jaltatia.wearablecamera.core.download.DownloadDispatcher;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;
import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.core.download.MediaStoreManager;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadManager extends DeviceModule {

	protected static final String TAG = DownloadManager.class.getSimpleName();
	private MediaStoreManager downloadQueue;
	private BaseImageLoader mediaDb;
	private TaskRegistry callbackHelper;
	private com.jaltatia.wearablecamera.core.download.DownloadManager downloadScheduler;
	private DownloadCache downloadCache;
	/**
	 * Starts as the shared MediaCollection instance and is read directly by commands such as
	 * LookupTask.
	 */
	MediaCollection mediaCollection;

	protected abstract boolean processRecord(DownloadRecord record,
			TaskListener listener);

	public abstract String resolvePath(File cacheDir, String file);

	public abstract String resolveUri(MediaInfo mediaInfo);

	protected abstract BaseImageLoader createMediaDb();

	protected abstract DownloadCache createDownloadCache();

	protected abstract com.jaltatia.wearablecamera.core.download.DownloadManager createDownloadScheduler();

	protected abstract CollectionListCache createCollectionListCache();

	public abstract Executor getExecutor();

	public abstract Executor getDownloadExecutor();

	public abstract InputStream openStream(String cacheDir, DownloadRecord record);

	/**
	 * The factory methods run inside this constructor, before any subclass field initializers, so
	 * their overrides must not read subclass fields.
	 */
	public DownloadManager(DeviceContext deviceContext) {
		super(deviceContext);
		this.mediaDb = createMediaDb();
		this.downloadCache = createDownloadCache();
		this.downloadScheduler = createDownloadScheduler();
		this.mediaCollection = MediaCollection.getInstance();

		this.downloadQueue = new MediaStoreManager(deviceContext);
		this.callbackHelper = new TaskRegistry(this);
	}

	/**
	 * Passing null restores the shared MediaCollection instance instead of storing null.
	 */
	public final void setMediaCollection(MediaCollection collection) {
		if (collection == null) {
			this.mediaCollection = MediaCollection.getInstance();
		} else {
			this.mediaCollection = collection;
		}

	}

	/**
	 * Splits the uris of the map into batches of at most 20; a burst media
	 * gets a batch of its own.
	 */
	private static ArrayList buildBatches(HashMap mediaMap) {
		ArrayList<ArrayList<String>> listList = new ArrayList<ArrayList<String>>();
		ArrayList<String> list = new ArrayList<String>();
		int MAX = 20;
		Iterator it = mediaMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			String uri = (String) en.getKey();
			if (MediaUtils.isBurstName(uri, false)) {
				ArrayList<String> burst = new ArrayList<String>(1);
				burst.add(uri);
				listList.add(burst);
				continue;
			}
			// The size is checked before adding, so a full list is closed only when another uri
			// arrives. For example, 45 plain uris give lists of 20, 20 and 5, and each burst uri
			// becomes its own single list in map iteration order.
			if (list.size() >= MAX) {
				listList.add(list);
				list = new ArrayList<String>();
			}
			list.add(uri);

		}
		// Skips an empty trailing list, so an empty or all-burst map yields no empty batch.
		if (list.size() > 0)
			listList.add(list);

		return listList;

	}

	/**
	 * Returns null while no module exists; the cast expects module to hold the CollectionListCache
	 * that createModule builds.
	 */
	public final CollectionListCache getCollectionCache() {
		return module == null ? null : (CollectionListCache) module;
	}

	@Override
	protected final TaskBase createModule() {
		return createCollectionListCache();
	}

	public final BaseImageLoader getMediaDb() {
		return this.mediaDb;
	}

	public final DownloadCache getDownloadCache() {
		return this.downloadCache;
	}

	public final MediaStoreManager getDownloadQueue() {
		return this.downloadQueue;
	}

	/**
	 * Reads the active connection and session from the device context on each call, so
	 * RefreshTask's own channel and session arguments are not used here.
	 */
	protected final List fetchDeviceList() throws InvalidReturnException,
			MessageIdMismatchException, ChannelException, JSONException {
		return this.channel.getDeviceList(
				getDeviceContext().getActiveConnection(),
				getDeviceContext().getSession());
	}

	/**
	 * Each call wraps the same scheduler in a new DownloadDispatcher.
	 */
	public final DownloadDispatcher getDispatcher() {
		return new DownloadDispatcher(this.downloadScheduler);
	}

	final GroupResult removeBurstMembers(CommandChannel channel,
			Session session, MediaInfo burst, ArrayList members,
			boolean verbose, int timeout) throws InvalidReturnException,
			MessageIdMismatchException, ChannelException, JSONException {
		ArrayList uris = new ArrayList(members.size());
		for (Object member : members) {
			uris.add(((MediaInfo) member).uri);
		}
		// this.channel is the module's field, while the CommandChannel parameter only travels
		// along as the first argument.
		GroupResult result = this.channel.downloadMediaList(channel, session,
				uris, mediaCollection, verbose, timeout);
		// Only members that did not fail reduce count. With 5 members, 1 failure and
		// count 3, the count would reach -1, so it is clamped to 0 with a warning.
		int removed = members.size() - result.getFailCount();
		burst.count -= removed;
		if (burst.count < 0) {
			Logger.warn(TAG, "Burst media count error");
			burst.count = 0;
		}
		return result;
	}

	/**
	 * Starts from all and an empty failList. Any result that is not fully successful turns success
	 * into partial, and its failures are copied over only when verbose is set. For two results
	 * where one failed on 2 uris, verbose gives partial with 2 entries, and non-verbose gives
	 * partial with an empty list. When verbose is set, each failing result must carry a failList.
	 */
	static GroupResult combineResults(boolean verbose, GroupResult[] results)
			throws JSONException {
		GroupResult combined = new GroupResult();
		combined.verbose = verbose;
		combined.success = "all";
		combined.failList = new JSONArray();
		for (GroupResult result : results) {
			if (!result.isAllSucceeded()) {
				combined.success = "partial";
				if (verbose) {
					for (int ji = 0; ji < result.failList.length(); ++ji) {
						combined.failList.put(result.failList.getJSONObject(ji));
					}
				}
			}
		}
		return combined;
	}

	final void downloadMediaBatches(HashMap mediaMap, boolean verbose,
			GroupResult result, CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {

		// Batches are copied out before the loop, so removing failed uris from mediaMap below does
		// not disturb the iteration; the removals only change what the caller sees afterwards.
		ArrayList<ArrayList<String>> batches = buildBatches(mediaMap);

		for (ArrayList<String> list : batches) {
			GroupResult innerResult = this.channel.downloadMediaList(channel,
					session, list, mediaCollection, verbose, 15000);
			if (innerResult.getFailCount() > 0) {
				result.success = "partial";

				// Failures are read only when verbose is set. Otherwise success still becomes
				// partial, but mediaMap keeps every uri and no failList is created.
				if (verbose) {
					if (result.failList == null)
						result.failList = new JSONArray();
					for (int ji = 0; ji < innerResult.failList.length(); ++ji) {
						JSONObject obj = innerResult.failList.getJSONObject(ji);
						result.failList.put(obj);
						// media that no longer exists stays in the map
						if (!"EC_NOT_EXISTED".equals(obj.optString("reason"))) {
							mediaMap.remove(obj.getString("uri"));
						}
					}
				}
			}
		}
	}

	/**
	 * Sends each batch with the given type, then sets locked on every entry left in mediaMap: true
	 * for the type lock, false for any other type. Failed uris are removed from allMedia, and only
	 * when verbose is set. So when both arguments are the same map, as LockTask passes, failed
	 * media keep their previous flag; with different maps, the flag loop still reaches them.
	 */
	final void updateMediaLocks(String type, GroupResult result,
			HashMap mediaMap, HashMap allMedia, boolean verbose,
			CommandChannel channel, Session session)
			throws InvalidReturnException, MessageIdMismatchException,
			ChannelException, JSONException {

		ArrayList<ArrayList<String>> batches = buildBatches(mediaMap);

		for (ArrayList<String> list : batches) {
			GroupResult innerResult = this.channel.downloadMedia(channel,
					session, type, verbose, list, mediaCollection);
			if (innerResult.getFailCount() > 0) {
				result.success = "partial";

				if (verbose) {
					if (result.failList == null)
						result.failList = new JSONArray();
					for (int ji = 0; ji < innerResult.failList.length(); ++ji) {
						JSONObject obj = innerResult.failList.getJSONObject(ji);
						result.failList.put(obj);
						allMedia.remove(obj.getString("uri"));
					}
				}
			}
		}

		if (mediaMap.size() > 0) {

			Iterator it = mediaMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry en = (Map.Entry) it.next();
				MediaInfo mediaInfo = (MediaInfo) en.getValue();

				mediaInfo.locked = "lock".equals(type);

			}

		}
	}

	/**
	 * Pairs with stopScheduler; release also shuts the scheduler down.
	 */
	public final void startScheduler() {
		this.downloadScheduler.register();
	}

	public final void stopScheduler() {
		this.downloadScheduler.unregister();
	}

	@Override
	public final synchronized void release() {
		super.release();

		if (this.mediaDb != null) {
			mediaDb.clearMemoryCache();
		}
		if (this.downloadQueue != null) {
			downloadQueue.reset();
		}

		if (downloadScheduler != null) {
			downloadScheduler.shutdown();
		}
	}

	/**
	 * Like the other schedulers below, builds one command bound to this manager and the device
	 * context, queues it with executeCommand and returns the seq it was given.
	 */
	public final synchronized int scheduleRefresh(int seq) {
		RefreshTask task = new RefreshTask(this, getDeviceContext(), seq);
		executeCommand(task);
		return seq;

	}

	public final synchronized int scheduleFullMediaList(String from, String to,
			int seq) {
		FullMediaListTask task = new FullMediaListTask(this,
				getDeviceContext(), seq, from, to);
		executeCommand(task);
		return seq;

	}

	public final synchronized int schedulePagedMediaList(String type,
			String uri, int limit, int seq) {
		// A limit of 30 is accepted and 31 throws; no lower bound is checked.
		if (limit > 30)
			throw new IllegalArgumentException();

		PagedMediaListTask task = new PagedMediaListTask(this,
				getDeviceContext(), seq, type, uri, limit);
		executeCommand(task);
		return seq;

	}

	/**
	 * seq is passed both as the command's sequence and as its last constructor argument;
	 * scheduleUnlock does the same.
	 */
	public final synchronized int scheduleMediaMap(HashMap uriList, int seq) {
		MediaMapTask task = new MediaMapTask(this, getDeviceContext(), seq,
				uriList, seq);
		executeCommand(task);
		return seq;
	}

	public final synchronized int scheduleLookup(String uri, int seq) {
		LookupTask task = new LookupTask(this, getDeviceContext(), seq, uri);
		executeCommand(task);
		return seq;
	}

	public final int scheduleTotalPhotos(int seq) {
		TotalPhotosTask task = new TotalPhotosTask(this, getDeviceContext(),
				seq);
		executeCommand(task);
		return seq;
	}

	private synchronized int schedulePage(String from, int seq) {
		MediaPageTask task = new MediaPageTask(this, getDeviceContext(), seq,
				from);
		executeCommand(task);
		return seq;
	}

	private synchronized int scheduleMediaById(String uriList, int seq) {
		MediaByIdTask command = new MediaByIdTask(this, getDeviceContext(),
				seq, uriList);
		executeCommand(command);
		return seq;
	}

	/**
	 * Uses getDeviceId() as the sequence number, as scheduleMediaById(String) does below.
	 */
	public final int scheduleMediaPage(String from) {
		return schedulePage(from, getDeviceId());
	}

	public final synchronized int scheduleMediaById(String uriList) {
		return scheduleMediaById(uriList, getDeviceId());
	}

	public final synchronized int scheduleAllPages(String type, int seq) {
		AllPagesTask task = new AllPagesTask(this, getDeviceContext(), seq,
				type);
		executeCommand(task);
		return seq;
	}

	public final int scheduleCollectionDownload(String type, int seq,
			MediaCollection collection) {
		CollectionDownloadTask command = new CollectionDownloadTask(this,
				getDeviceContext(), seq, type, collection);
		executeCommand(command);
		return seq;
	}

	public final synchronized int scheduleMediaList(MediaInfo mediaInfo,
			ArrayList list, int seq) {
		MediaListTask command = new MediaListTask(this, getDeviceContext(), seq,
				mediaInfo, list);
		executeCommand(command);
		return seq;
	}

	public final int scheduleMediaOperation(MediaInfo mediaInfo, int operation) {
		return scheduleMediaOperation(mediaInfo, operation, getDeviceId());
	}

	public final synchronized int scheduleMediaOperation(MediaInfo mediaInfo,
			int operation, int seq) {
		MediaOperationTask task = new MediaOperationTask(this,
				getDeviceContext(), seq, mediaInfo, operation);
		executeCommand(task);
		return seq;
	}

	public final synchronized int scheduleMediaQuery(String from, int seq) {
		MediaQueryTask task = new MediaQueryTask(this, getDeviceContext(), seq,
				from);
		executeCommand(task);
		return seq;
	}

	public final synchronized int scheduleLock(String operation,
			HashMap itemMap, int seq) {
		LockTask task = new LockTask(this, getDeviceContext(), seq, operation,
				itemMap);
		executeCommand(task);
		return seq;
	}

	public final synchronized int scheduleUnlock(HashMap itemMap, int seq) {
		UnlockTask task = new UnlockTask(this, getDeviceContext(), seq, itemMap,
				seq);
		executeCommand(task);
		return seq;
	}

	public final synchronized int scheduleUnlockAll(MediaInfo from,
			ArrayList to, int seq) {
		// UnlockAllTask receives the list before the media, the reverse of this method's parameter
		// order.
		UnlockAllTask command = new UnlockAllTask(this, getDeviceContext(),
				seq, to, from);
		executeCommand(command);
		return seq;
	}

	/**
	 * Registers the task in callbackHelper.tasks under its id before submitting it to the download
	 * executor, so the entry exists when the task starts. Returns -1 and runs nothing when
	 * callbackHelper is null.
	 */
	public final int startDownload(DownloadRecord record) {
		int downloadId = -1;
		if (callbackHelper != null) {
			DownloadTask task = new DownloadTask(callbackHelper, record,
					callbackHelper.service);
			downloadId = task.getId();
			callbackHelper.tasks.put(downloadId, task);

			callbackHelper.service.getDownloadExecutor().execute(task);
		}

		return downloadId;

	}

}
