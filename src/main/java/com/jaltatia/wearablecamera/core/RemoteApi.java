/*
 * Declares the remote calls made to the camera over a CommandChannel. Apart from openSession,
 * which produces a Session, each method takes the channel and a Session first, followed by its own
 * arguments. Every method may throw InvalidReturnException, MessageIdMismatchException,
 * ChannelException and JSONException. updateMediaInfo and listMedia can also throw
 * InvalidUriException, and setTimestamp and setValue can also throw MessageMismatchException. Many
 * media calls also take a MediaCollection.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.SpaceInfo;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;
import com.jaltatia.wearablecamera.core.download.MediaCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public interface RemoteApi {
    /**
     * The only call without a Session argument; it returns the kind of Session the other methods
     * take.
     */
    public Session openSession(CommandChannel param1) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * Takes a MediaInfo with a flag and an int, and can also throw InvalidUriException.
     */
    public MediaInfo updateMediaInfo(CommandChannel param1, Session param2, MediaInfo param3, boolean param4, int param5) throws InvalidReturnException, MessageIdMismatchException, InvalidUriException, ChannelException, JSONException;

    /**
     * Takes an existing Session and returns StatusFlags.
     */
    public StatusFlags createSession(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * The call of this shape in DownloadManager passes a type string such as lock or unlock, a
     * verbose flag and a batch of at most 20 uris, then reads getFailCount and, when verbose,
     * failList from the result.
     */
    public GroupResult downloadMedia(CommandChannel param1, Session param2, String param3, boolean param4, ArrayList param5, MediaCollection param6) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * DownloadManager passes a uri batch, its media collection, a verbose flag and a final int
     * that is 15000 for plain batches, then reads failures from the returned GroupResult.
     */
    public GroupResult downloadMediaList(CommandChannel param1, Session param2, ArrayList param3, MediaCollection param4, boolean param5, int param6) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * LookupTask's queryMedia call passes a media name and posts the returned SpaceInfo.
     */
    public SpaceInfo queryMedia(CommandChannel param1, Session param2, String param3, MediaCollection param4) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public TaskInfo getTaskInfo(CommandChannel param1, Session param2, int param3, boolean param4) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public WifiConfig updateSettings(CommandChannel param1, Session param2, WifiConfig param3) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public MediaCollection browseMedia(CommandChannel param1, Session param2, String param3, int param4, MediaCollection param5) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public String getStringValue(CommandChannel param1, Session param2, String param3) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public HashMap getMediaMap(CommandChannel param1, Session param2, String param3, MediaCollection param4, int param5) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * Takes two ints after the collection and, unlike the other listing calls, can throw
     * InvalidUriException.
     */
    public ArrayList listMedia(CommandChannel param1, Session param2, String param3, MediaCollection param4, int param5, int param6) throws InvalidReturnException, MessageIdMismatchException, InvalidUriException, ChannelException, JSONException;

    public ArrayList searchMedia(CommandChannel param1, Session param2, String param3, String param4, MediaCollection param5, boolean param6, int param7, int param8) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * The only method here that also receives a DeviceContext.
     */
    public Map getTaskMap(CommandChannel param1, Session param2, DeviceContext param3) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * Takes a long and, like setValue, can also throw MessageMismatchException.
     */
    public void setTimestamp(CommandChannel param1, Session param2, long param3) throws InvalidReturnException, MessageIdMismatchException, MessageMismatchException, ChannelException, JSONException;

    public void updateTaskInfo(CommandChannel param1, Session param2, TaskInfo param3) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * Takes a String and an arbitrary Object as its two call-specific arguments.
     */
    public void setValue(CommandChannel param1, Session param2, String param3, Object param4) throws InvalidReturnException, MessageIdMismatchException, MessageMismatchException, ChannelException, JSONException;

    public int getIntValue(CommandChannel param1, Session param2, String param3) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public DevInfo getStatus(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public void setSettings(CommandChannel param1, Session param2, WifiConfig param3) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public TaskInfo getTask(CommandChannel param1, Session param2, String param3) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public HashMap getStateMap(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public void reset(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public int getVersion(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * FlushTask calls this with nothing beyond the channel and session.
     */
    public void stopRecording(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public void startRecording(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public void clearCache(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    public Map getDeviceMap(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;

    /**
     * RefreshTask's result comes from this call, made with the device context's active connection
     * and session.
     */
    public List getDeviceList(CommandChannel param1, Session param2) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException;
}
