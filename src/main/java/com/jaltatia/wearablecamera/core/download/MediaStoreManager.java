/*
 * Keeps a local media list and runs one remote operation at a time on it: refresh, delete, save,
 * remove, lock, unlock or export. A start method refuses unless busyState is 0, returning the
 * current value. Otherwise it records the affected media by uri, asks the host's storage module to
 * send the command under accountId, and tells listeners the operation began.
 * onEventBackgroundThread drops replies with another request id and routes the rest by command
 * number to a handler that updates mediaList and posts a MediaStoreEvent. onEventMainThread then
 * sets busyState back to 0 and forwards the result to listeners.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.Flags;
import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaStoreManager
{
  /**
   * List results are reversed and inserted at index 0, and refresh sends the uri at index 0 as its
   * starting point.
   */
  private ArrayList mediaList;
  private HashSet listeners;
  /**
   * Media of the running operation keyed by uri; null before the first operation and after
   * resetPending.
   */
  private HashMap pendingMedia;
  /**
   * Request id this manager registers under; load and unload both take a new one, so replies sent
   * under an earlier id are dropped.
   */
  private int accountId;
  private int pendingCount;
  private DeviceContext host;
  /**
   * 0 when idle, otherwise the running operation as named by the constants below; only
   * onEventMainThread and cancel set it back to 0.
   */
  private int busyState;
  /**
   * Mode of the last lock request, compared with the type in the reply.
   */
  private boolean locked;
  /**
   * Names for busyState values; the methods use the literals 0 to 4 instead.
   */
  public final int IDLE = 0;
  
  public final int LOADING = 1;
  
  public final int DELETING = 2;
  
  public final int LOCKING = 3;
  
  public final int UNLOCKING = 4;
  public String keyword;
  
  public MediaStoreManager(DeviceContext host) {
    pendingCount = 0;
    
    locked = false;
    busyState = 0;
    
    mediaList = new ArrayList();
    listeners = new HashSet();
    keyword = "";
    
    this.host = host;
    Logger.flush();
  }
  
  /**
   * Runs with the monitor held over the set; listeners must not call addListener or removeListener
   * from onChanged, since the set is being iterated.
   */
  private synchronized void notifyListeners(int type, int resultCode, Object payload) {
    for (MediaStoreListener o : (HashSet<MediaStoreListener>) listeners) {
      o.onChanged(type, resultCode, payload);
    }
  }
  
  /**
   * When Flags.hasLowBits is true for the error code, the result is posted at once; otherwise the
   * reply's type must match the requested mode. The posted type is 7 after a lock and 9 after an
   * unlock. On a mismatch, an error is logged, nothing is posted and the pending media are kept.
   */
  private synchronized void handleLockResult(CommandEvent event) {
    if (Flags.hasLowBits(event.errorCode))
    {
      host.postEvent(new MediaStoreEvent(locked ? 7 : 9, event.errorCode, event.data));
      resetPending();
    } else {
      String type = ((GroupResult)event.data).type;
      if (locked != type.equals("lock")) {
        Logger.error("MediaStore", "Lock/Unlock operation consistancy error.This log should not be shown.");
      } else {
        host.postEvent(new MediaStoreEvent(locked ? 7 : 9, event.errorCode, event.data));
        resetPending();
      }
    }
  }
  
  /**
   * Shared by delete, posted as 4, and move, posted as 11. The payload is a view of the pending
   * map, which resetPending detaches from the field without clearing it.
   */
  private synchronized void applyRemoval(CommandEvent event, int paramInt) {
    // Items the device failed to process stay in the list; media that no longer exists leaves it
    if (event.errorCode == 512) {
      GroupResult localGroupResult = (GroupResult)event.data;
      for (int i = 0; i < localGroupResult.failList.length(); i++)
        try {
          JSONObject failed = localGroupResult.failList.getJSONObject(i);
          if (!"EC_NOT_EXISTED".equals(failed.optString("reason")))
            pendingMedia.remove(failed.optString("uri"));
        }
        catch (JSONException e) {
          e.printStackTrace();
        }
    }
    if ((pendingMedia != null) && (pendingMedia.size() > 0)) {
      // Walks backwards so removing an index does not shift entries still to be checked.
      for (int i = mediaList.size() - 1; i >= 0; i--) {
        if (pendingMedia.containsKey(((MediaInfo)mediaList.get(i)).uri))
          mediaList.remove(i);
      }
    }
    host.postEvent(new MediaStoreEvent(paramInt, event.errorCode, pendingMedia.values()));
    
    resetPending();
  }
  
  /**
   * A failed request leaves mediaList unchanged but still posts type 2. Example: holding [C] and
   * receiving [D, E], the reply is reversed to [E, D] and inserted at the front, giving [E, D, C].
   */
  private synchronized void handleListResult(CommandEvent event) {
    if (event.errorCode == 0) {
      ArrayList localArrayList = (ArrayList)event.data;
      if (localArrayList.size() > 0) {
        CommonUtils.reverseList(localArrayList);
        mediaList.addAll(0, localArrayList);
      }
    }
    host.postEvent(new MediaStoreEvent(2, event.errorCode, event.data));
  }
  
  private synchronized void handleDeleteResult(CommandEvent event)
  {
    applyRemoval(event, 4);
  }
  
  private synchronized void handleMoveResult(CommandEvent event) {
    applyRemoval(event, 11);
  }
  
  /**
   * Not synchronized itself; every caller already holds the monitor.
   */
  private void resetPending() {
    pendingMedia = null;
    pendingCount = 0;
  }
  
  /**
   * Duplicate uris collapse into one map entry, so three items with two sharing a uri give a
   * pendingCount of 2. Listeners get 3.
   */
  public final synchronized int startDelete(MediaInfo paramMediaInfo, ArrayList paramArrayList) {
    if (busyState != 0) {
      Logger.warn("MediaStore", "Media store busy... " + busyState);
      return busyState;
    }
    HashMap map = new HashMap();
    for (int i = 0; i < paramArrayList.size(); i++) {
      map.put(((MediaInfo)paramArrayList.get(i)).uri, paramArrayList.get(i));
    }
    
    busyState = 2;
    pendingMedia = map;
    pendingCount = map.size();
    host.getStorageModule().scheduleMediaList(paramMediaInfo, paramArrayList, accountId);
    notifyListeners(3, 0, null);
    return busyState;
  }
  
  /**
   * The caller's map becomes pendingMedia without a copy, so changes made to it before the reply
   * alter what the reply removes from mediaList.
   */
  public final synchronized int startRemoveBatch(HashMap map) {
    if (busyState != 0) {
      Logger.warn("MediaStore", "Media store busy... " + busyState);
      return busyState;
    }
    busyState = 2;
    pendingMedia = map;
    pendingCount = pendingMedia.size();
    map = pendingMedia;
    host.getStorageModule().scheduleMediaMap(map, accountId);
    notifyListeners(3, 0, null);
    return busyState;
  }
  
  /**
   * busyState is LOCKING or UNLOCKING until the reply. locked records the requested mode for
   * checking the reply. Listeners get 6 for lock and 8 for unlock.
   */
  public final synchronized int startLockBatch(boolean locked, HashMap map) {
    if (busyState != 0) {
      Logger.warn("MediaStore", "Media store busy... " + busyState);
      return busyState;
    }
    pendingMedia = map;
    pendingCount = pendingMedia.size();
    this.locked = locked;
    busyState = locked ? 3 : 4;
    map = pendingMedia;
    host.getStorageModule().scheduleLock(locked ? "lock" : "unlock", map, accountId);
    notifyListeners(locked ? 6 : 8, 0, null);
    return busyState;
  }
  
  public final synchronized MediaInfo getMediaAt(int paramInt) {
    return (MediaInfo)mediaList.get(paramInt);
  }
  
  /**
   * The first listener triggers load; the returned list is a copy, so later changes to mediaList
   * do not show in it.
   */
  public final synchronized ArrayList addListener(MediaStoreListener paramMediaStoreListener) {
    if (listeners.size() == 0)
      load();
    listeners.add(paramMediaStoreListener);
    return getMediaList();
  }
  
  /**
   * Does nothing when already registered, so repeated calls keep the same accountId.
   */
  public final synchronized void load() {
    if (!host.isRegistered(this)) {
      accountId = WearableCameraApplication.getInstance().nextRequestId();
      host.registerListener(this);
      Logger.flush();
    }
  }
  
  public final synchronized void setKeyword(String paramString) {
    keyword = paramString;
  }
  
  /**
   * Same bookkeeping as startDelete, with busyState 2 and listener type 3, but sent through
   * scheduleUnlockAll.
   */
  public final synchronized int startSave(MediaInfo paramMediaInfo, ArrayList paramArrayList) {
    if (busyState != 0) {
      Logger.warn("MediaStore", "Media store busy... " + busyState);
      return busyState;
    }
    HashMap map = new HashMap();
    for (int i = 0; i < paramArrayList.size(); i++) {
      map.put(((MediaInfo)paramArrayList.get(i)).uri, paramArrayList.get(i));
    }
    
    busyState = 2;
    pendingMedia = map;
    pendingCount = map.size();
    host.getStorageModule().scheduleUnlockAll(paramMediaInfo, paramArrayList, accountId);
    notifyListeners(3, 0, null);
    return busyState;
  }
  
  /**
   * busyState is DELETING until the reply. Listeners get 10.
   */
  public final synchronized int startExportBatch(HashMap map) {
    if (busyState != 0) {
      Logger.warn("MediaStore", "Media store busy... " + busyState);
      return busyState;
    }
    busyState = 2;
    pendingMedia = map;
    pendingCount = pendingMedia.size();
    map = pendingMedia;
    host.getStorageModule().scheduleUnlock(map, accountId);
    notifyListeners(10, 0, null);
    return busyState;
  }
  
  public final synchronized void unload() {
    if (host.isRegistered(this)) {
      accountId = WearableCameraApplication.getInstance().nextRequestId();
      host.unregisterListener(this);
      Logger.flush();
    }
  }
  
  public final synchronized void removeListener(MediaStoreListener paramMediaStoreListener) {
    listeners.remove(paramMediaStoreListener);
  }
  
  /**
   * Unregisters, then drops all media, listeners and pending state; keyword becomes null, not
   * empty.
   */
  public final synchronized void reset() {
    Logger.flush();
    unload();
    mediaList.clear();
    listeners.clear();
    keyword = null;
    
    resetPending();
  }
  
  /**
   * Proceeds even while busy, only logging a warning. It clears the list and the download cache,
   * reports idle to listeners with type 5 and always returns 0.
   */
  public final synchronized int cancel() {
    if (busyState != 0) {
      Logger.warn("MediaStore", "Media store busy... " + busyState);
    }
    Logger.flush();
    mediaList.clear();
    host.getStorageModule().getDownloadCache().clearCache();
    

    resetPending();
    
    // Re-register under a new request id so stale responses are ignored
    unload();
    load();
    
    busyState = 0;
    notifyListeners(5, 0, null);
    
    return 0;
  }
  
  public final synchronized ArrayList getMediaList() {
    ArrayList localArrayList = new ArrayList();
    localArrayList.addAll(mediaList);
    return localArrayList;
  }
  
  /**
   * Asks for media starting from the uri at index 0, or from an empty uri when the list is empty,
   * filtered by keyword. Listeners get 1, and the reply arrives as command 21.
   */
  public final synchronized int refresh() {
    if (busyState != 0) {
      Logger.warn("MediaStore", "Media store busy... " + busyState);
      return busyState;
    }
    String fromUri = mediaList.size() > 0 ? ((MediaInfo)mediaList.get(0)).uri : "";
    busyState = 1;
    host.getStorageModule().scheduleFullMediaList(fromUri, keyword, accountId);
    notifyListeners(1, 0, null);
    return busyState;
  }
  
  /**
   * Commands other than 21, 42, 81 and 118 are ignored; each handler it calls takes the monitor.
   */
  public final void onEventBackgroundThread(CommandEvent event) {
    String message = "Receiving cmd event" + event.toString();
    Logger.flush();
    if (event.requestId != accountId) {
      Logger.flush();
      return;
    }
    switch (event.command) {
    case 21: 
      handleListResult(event);
      break;
    case 42: 
      handleDeleteResult(event);
      break;
    case 81: 
      handleLockResult(event);
      break;
    case 118: 
      handleMoveResult(event);
    }
    
  }
  
  /**
   * Only result types 2, 4, 7, 9 and 11 clear busyState; any other event type is neither applied
   * nor forwarded.
   */
  public final void onEventMainThread(MediaStoreEvent paramMediaStoreEvent) {
    switch (paramMediaStoreEvent.type) {
    case 2: 
      busyState = 0;
      notifyListeners(paramMediaStoreEvent.type, paramMediaStoreEvent.resultCode, paramMediaStoreEvent.payload);
      break;
    case 4: 
      busyState = 0;
      notifyListeners(paramMediaStoreEvent.type, paramMediaStoreEvent.resultCode, paramMediaStoreEvent.payload);
      break;
    case 9: 
      busyState = 0;
      notifyListeners(paramMediaStoreEvent.type, paramMediaStoreEvent.resultCode, paramMediaStoreEvent.payload);
      break;
    case 7: 
      busyState = 0;
      notifyListeners(paramMediaStoreEvent.type, paramMediaStoreEvent.resultCode, paramMediaStoreEvent.payload);
      break;
    case 11: 
      busyState = 0;
      notifyListeners(paramMediaStoreEvent.type, paramMediaStoreEvent.resultCode, paramMediaStoreEvent.payload);
    }
    
  }
}
