/*
 * Turns each remote API call into a JSON command string carrying a session token and a fixed
 * msg_id, sends it over the given CommandChannel, and maps fields of the reply into beans, maps or
 * lists. Every command that is sent ends in sendJsonWithRetry. It is reached either through the
 * sendCommand chain, which builds a token/msg_id/type/param object, or from methods that write
 * their own JSON text. A reply is accepted only when its msg_id matches the request and its rval
 * is 0, so callers get either parsed data or an exception. The class keeps no state between calls
 * besides its constant separator; the token comes from the caller on each call, and openSession is
 * where a new one is obtained.
 */
package com.jaltatia.wearablecamera.command;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.MessageMismatchException;
import com.jaltatia.wearablecamera.core.RemoteApi;
import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.core.TransportType;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.SpaceInfo;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;
import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the camera remote API with JSON commands sent over a command channel.
 */
public class CameraCommands implements RemoteApi {
    /**
     * Tag for Logger output from the retry warning and the openDataChannel errors.
     */
    private static final String logTag = CameraCommands.class.getSimpleName();

    /**
     * Used to split and rejoin uri parts in listMedia when a listed entry has no uri of its own.
     */
    private final String separator = "-";

    /**
     * Asks for the size of the file at downloadRecord.url, sending downloadedBytes as fetch_size
     * and startTime as offset, and stores size in totalBytes and rem_size in endTime. finished is
     * cleared first and set only after both values are read and run through
     * CommonUtils.toUnsigned32, so if the send or either read throws, the record keeps finished
     * false. The same record is updated in place and returned.
     */
    public static DownloadRecord fetchFileSizes(CommandChannel channel, Session session, DownloadRecord downloadRecord)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        downloadRecord.finished = false;
        JSONObject response = sendJson(channel, "{\"fetch_size\":" + downloadRecord.downloadedBytes + ",\"msg_id\":268435717,\"offset\":" + downloadRecord.startTime + ",\"uri\":\"" + downloadRecord.url + "\",\"token\":" + session + "}", 268435717);
        downloadRecord.totalBytes = response.getInt("size");
        downloadRecord.endTime = response.getInt("rem_size");
        downloadRecord.totalBytes = CommonUtils.toUnsigned32(downloadRecord.totalBytes);
        downloadRecord.endTime = CommonUtils.toUnsigned32(downloadRecord.endTime);
        downloadRecord.finished = true;
        return downloadRecord;
    }

    /**
     * Sends a bare command with only token and msg_id. The wrappers below each add one argument
     * with a default of null or 15000 before sendCommandWithTimeout writes the text.
     */
    private JSONObject sendCommand(CommandChannel channel, Session session, int msgType)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendCommandWithType(channel, session, msgType, null);
    }

    private JSONObject sendCommandWithType(CommandChannel channel, Session session, int msgType, String type)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendCommandWithParam(channel, session, msgType, type, null);
    }

    private static JSONObject sendCommandWithParam(CommandChannel channel, Session session, int msgType, String type, String param)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendCommandWithTimeout(channel, session, msgType, type, param, 15000);
    }

    /**
     * Builds the command text by hand. type and param are appended as quoted strings only when
     * TextUtils.isEmpty is false, so null and empty values both leave the key out. For example,
     * msgType 2 with type camera_clock and a param gives
     * {"token":T,"msg_id":2,"type":"camera_clock","param":"..."}, where T is session's toString
     * result as appended by StringBuilder.
     */
    private static JSONObject sendCommandWithTimeout(CommandChannel channel, Session session, int msgType, String type, String param, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"token\":").append(session).append(",\"msg_id\":").append(msgType);
        if (!TextUtils.isEmpty(type)) {
            builder.append(",\"type\":\"").append(type).append("\"");
        }
        if (!TextUtils.isEmpty(param)) {
            builder.append(",\"param\":\"").append(param).append("\"");
        }
        builder.append("}");
        return sendJsonWithTimeout(channel, builder.toString(), msgType, timeout);
    }

    private static JSONObject sendJson(CommandChannel channel, String command, int msgType)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendJsonWithTimeout(channel, command, msgType, 15000);
    }

    /**
     * Fixes the try limit at 5. Only deleteFile, getStringValue and getIntValue call
     * sendJsonWithRetry directly, and they use 10.
     */
    private static JSONObject sendJsonWithTimeout(CommandChannel channel, String command, int msgType, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendJsonWithRetry(channel, command, msgType, timeout, 5);
    }

    /**
     * Sends the command up to retryLimit times (a skipped status message uses a try without a
     * resend) and returns the first reply whose msg_id matches and whose rval is 0. A malformed
     * reply, or one without msg_id or rval, throws JSONException at once without a retry.
     */
    private static JSONObject sendJsonWithRetry(CommandChannel channel, String command, int msgType, int timeout, int retryLimit)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        // retryCount is bumped in the loop test, so a limit of 5 allows tries counted 1 through 5.
        // The warning logs the count of the try that just failed.
        int retryCount = 0;
        boolean resend = true;

        // Busy replies are retried after a delay; after an unsolicited status message the reply is
        // awaited without sending the command again
        while (retryCount++ < retryLimit) {
            String rawResponse = channel.sendCommand(resend ? command : null, timeout);
            // Reset before parsing, so only the try right after a status reply skips the send.
            resend = true;
            JSONObject response = new JSONObject(rawResponse);

            try {
                int responseMsgId = response.getInt("msg_id");
                // A msg_id of 0 or 268435456 is not the answer. It uses up a try, clears resend
                // and sleeps 10 before the next read.
                if (responseMsgId == 0 || responseMsgId == 268435456) {
                    resend = false;
                    throw new RetryException(10);
                }
                // Any other foreign msg_id fails at once without a retry, because
                // MessageIdMismatchException is not a RetryException.
                if (msgType != responseMsgId) {
                    throw new MessageIdMismatchException(msgType, responseMsgId);
                }

                int returnCode = response.getInt("rval");

                // rval -7 retries after 10 and -37 after 1000, both with a resend. Five straight
                // -37 replies therefore sleep about 5000 in total before ChannelException(5) is
                // thrown.
                if (returnCode == -7) {
                    throw new RetryException(10);
                }

                if (returnCode == -37) {
                    throw new RetryException(1000);
                }

                // Any other nonzero rval is final: -17 maps to reason -12, -4 maps to -2, and
                // every other code maps to -1. Because only rval 0 returns, callers that read rval
                // from the result always get 0.
                if (returnCode != 0) {
                    int reason = -1;
                    if (returnCode == -17) {
                        reason = -12;
                    } else if (returnCode == -4) {
                        reason = -2;
                    }
                    throw new InvalidReturnException(reason);
                }

                return response;
            } catch (RetryException e) {
                Logger.warn(logTag, "Retrying cmd..." + retryCount);
                // The delay from the exception goes to SystemClock.sleep, which takes
                // milliseconds.
                SystemClock.sleep(e.retryDelay);
                continue;
            }
        }

        // Reached only when every try ended in a retry. This includes a status reply on the last
        // try, which leaves no read for the real reply.
        throw new ChannelException(5,
                "Failed to retry command.");
    }

    /**
     * Sends path, totalBytes and title as filename, size and md5sum. Returns the reply's filename,
     * or an empty string when the reply has none.
     */
    public static String getFileName(CommandChannel channel, Session session, DownloadRecord downloadRecord)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendJson(channel, "{\"token\":" + session + ",\"msg_id\":268435725,\"filename\":\"" + downloadRecord.path + "\",\"size\":" + downloadRecord.totalBytes + ",\"md5sum\":\"" + downloadRecord.title + "\"}", 268435725);
        return response.optString("filename", "");
    }

    /**
     * Uses a limit of 10 tries instead of 5. The returned rval is always 0, since
     * sendJsonWithRetry throws for any other value.
     */
    public static int deleteFile(CommandChannel channel, Session session, DownloadRecord downloadRecord)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendJsonWithRetry(channel, "{\"token\":" + session + ",\"msg_id\":268435726,\"filename\":\"" + downloadRecord.path + "\"}", 268435726, 15000, 10);
        return response.getInt("rval");
    }

    /**
     * Builds the request with JSONObject rather than as text, so session.toString() must parse as
     * an int; otherwise Integer.valueOf throws NumberFormatException before anything is sent. The
     * returned rval is always 0, since nonzero codes throw.
     */
    public static int checkToken(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = new JSONObject();
        response.put("token", Integer.valueOf(session.toString()));
        response.put("msg_id", 268435461);
        JSONObject result = sendJson(channel, response.toString(), 268435461);
        return result.getInt("rval");
    }

    /**
     * Sends msg 257 with CameraModeState.DEFAULT as the token, then wraps the reply's int param in
     * a new CameraModeState, which is returned as the Session.
     */
    @Override
    public final Session openSession(CommandChannel channel)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommand(channel, CameraModeState.DEFAULT, 257);
        return new CameraModeState(response.getInt("param"));
    }

    /**
     * Sends list as the quoted string true or false. The request uri is written into the reply
     * before fromJson, replacing any uri the reply carried, so mediaInfo is filled with that uri.
     * The same bean is updated and returned.
     */
    @Override
    public final MediaInfo updateMediaInfo(CommandChannel channel, Session session, MediaInfo mediaInfo, boolean list, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, InvalidUriException, ChannelException, JSONException {
        JSONObject response = sendJsonWithTimeout(channel, "{\"token\":" + session + ",\"msg_id\":268435716,\"uri\":\"" + mediaInfo.uri + "\",\"list\":\"" + list + "\"}", 268435716, timeout);
        response.put("uri", mediaInfo.uri);
        mediaInfo.fromJson(response);
        return mediaInfo;
    }

    /**
     * Sends msg 268435460 and hands the whole reply to a new BatteryStatus, which is returned as
     * the StatusFlags.
     */
    @Override
    public final StatusFlags createSession(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommand(channel, session, 268435460);
        return new BatteryStatus(response);
    }

    /**
     * Copies uriList into a JSON array in order and sends it with type and verbose. success is
     * required in the reply; fail_list is optional and stays null when missing.
     */
    @Override
    public final GroupResult downloadMedia(CommandChannel channel, Session session, String type, boolean verbose, ArrayList uriList, MediaCollection mediaCollection)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < uriList.size(); i++) {
            jsonArray.put(uriList.get(i));
        }
        JSONObject json = sendJsonWithTimeout(channel, "{\"token\":" + session + ",\"msg_id\":268435723,\"type\":\"" + type + "\",\"verbose\":\"" + verbose + "\",\"uri_list\":" + jsonArray.toString() + "}", 268435723, 15000);
        GroupResult groupResult = new GroupResult();
        groupResult.type = type;
        groupResult.verbose = verbose;
        groupResult.success = json.getString("success");
        groupResult.failList = json.optJSONArray("fail_list");
        return groupResult;
    }

    /**
     * Same exchange as downloadMedia, but with msg 268435719, no type and a caller-supplied
     * timeout. The result's type field is left unset.
     */
    @Override
    public final GroupResult downloadMediaList(CommandChannel channel, Session session, ArrayList uriList, MediaCollection mediaCollection, boolean verbose, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < uriList.size(); i++) {
            jsonArray.put(uriList.get(i));
        }
        JSONObject json = sendJsonWithTimeout(channel, "{\"token\":" + session + ",\"msg_id\":268435719,\"verbose\":\"" + verbose + "\",\"uri_list\":" + jsonArray.toString() + "}", 268435719, timeout);
        GroupResult groupResult = new GroupResult();
        groupResult.verbose = verbose;
        groupResult.success = json.getString("success");
        groupResult.failList = json.optJSONArray("fail_list");
        return groupResult;
    }

    /**
     * Sends msg 5 with type in the type field and builds SpaceInfo from the whole reply.
     */
    @Override
    public final SpaceInfo queryMedia(CommandChannel channel, Session session, String type, MediaCollection mediaCollection)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommandWithType(channel, session, 5, type);
        return new SpaceInfo(response);
    }

    /**
     * A missing owner_token becomes 0 before it is wrapped in a CameraModeState. TaskInfo is then
     * built from the reply, and verbose is copied from the request.
     */
    @Override
    public final TaskInfo getTaskInfo(CommandChannel channel, Session session, int seq, boolean verbose)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response;
        response = sendJson(channel, "{\"token\":" + session + ",\"msg_id\":268436227,\"seq\":" + seq + ",\"verbose\":\"" + verbose + "\"}", 268436227);
        CameraModeState cameraModeState = new CameraModeState(response.optInt("owner_token", 0));
        TaskInfo taskInfo = new TaskInfo(cameraModeState, response);
        taskInfo.verbose = verbose;
        return taskInfo;
    }

    /**
     * Reads the reply's param object into the given WifiConfig through fromJson and returns what
     * fromJson returns. A reply without a param object throws JSONException.
     */
    @Override
    public final WifiConfig updateSettings(CommandChannel channel, Session session, WifiConfig invoke)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommand(channel, session, 268435971);
        JSONObject param = response.getJSONObject("param");
        WifiConfig wifiConfig = invoke.fromJson(param);
        return wifiConfig;
    }

    /**
     * Sends uri as param with msg 4 and does not read the reply. The return value comes from
     * MediaCollection.getInstance().
     */
    @Override
    public final MediaCollection browseMedia(CommandChannel channel, Session session, String uri, int timeout, MediaCollection mediaCollection)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        sendCommandWithTimeout(channel, session, 4, null, uri, timeout);
        return MediaCollection.getInstance();
    }

    /**
     * Asks for the md5sum of uri with up to 10 tries. A reply without md5sum throws JSONException.
     */
    @Override
    public final String getStringValue(CommandChannel channel, Session session, String uri)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        String string;
        JSONObject response = sendJsonWithRetry(channel, "{\"token\":" + session + ",\"msg_id\":268435714,\"uri\":\"" + uri + "\"}", 268435714, 15000, 10);
        string = response.getString("md5sum");
        return string;
    }

    /**
     * lastUri and count select the page of entries to list, and the reply's dir is the starting
     * directory for building file paths.
     */
    @Override
    public final ArrayList listMedia(CommandChannel channel, Session session, String lastUri, MediaCollection mediaCollection, int count, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, InvalidUriException, ChannelException, JSONException {
        JSONObject response = sendJsonWithTimeout(channel, "{\"token\":" + session + ",\"msg_id\":268435721,\"last_uri\":\"" + lastUri + "\",\"count\":" + count + "}", 268435721, timeout);
        // currentDir carries over from one entry to the next. An entry with its own dir changes
        // the path of that entry and of every later entry until another dir appears.
        String currentDir = response.getString("dir");
        JSONArray fileArray = response.getJSONArray("list");
        ArrayList<MediaInfo> result = new ArrayList<MediaInfo>(fileArray.length());
        for (int i = 0; i < fileArray.length(); i++) {
            JSONObject object = fileArray.getJSONObject(i);
            if (object.has("dir")) {
                currentDir = object.getString("dir");
            }

            String uri;
            if (object.has("uri")) {
                uri = object.getString("uri");
            } else {
                // reconstruct uri from lastUri
                String[] items = lastUri.split(separator);
                // lastUri must split into at least three parts on the separator, or the index
                // throws. The first three parts are kept and no is padded to four digits. For
                // example, lastUri a-b-c-0007 with no 12 gives a-b-c-0012; values over 9999 print
                // in full.
                uri = items[0] + separator + items[1] + separator + items[2] + separator + String.format(Locale.US, "%04d", object.getInt("no"));
            }
            MediaInfo mediaInfo = new MediaInfo(uri);
            // size and screen_size default to 0 when absent, whereas searchMedia uses -1.
            // modified_time and filename are required.
            mediaInfo.setModifiedTime(object.getString("modified_time")).setFileName(object.getString("filename")).setFilePath(currentDir + "/" + object.getString("filename"))
                    .setSize(object.optLong("size")).setScreenSize(object.optLong("screen_size"));
            result.add(mediaInfo);
        }
        return result;
    }

    /**
     * Sends uri as last_uri and verbose as detail. Each entry needs uri and modified_time; locked
     * defaults to false, duration and count to 0, and size and screen_size to -1.
     */
    @Override
    public final ArrayList searchMedia(CommandChannel channel, Session session, String uri, String filter, MediaCollection mediaCollection, boolean verbose, int requestCount, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendJsonWithTimeout(channel, "{\"token\":" + session + ",\"msg_id\":268435715,\"last_uri\":\"" + uri + "\",\"filter\":\"" + filter + "\",\"detail\":\"" + verbose + "\",\"count\":" + requestCount + "}", 268435715, timeout);
        JSONArray fileArray = response.getJSONArray("list");
        ArrayList<MediaInfo> result = new ArrayList<MediaInfo>(fileArray.length());
        for (int i = 0; i < fileArray.length(); i++) {
            JSONObject object = fileArray.getJSONObject(i);
            MediaInfo mediaInfo;
            try {
                mediaInfo = new MediaInfo(object.getString("uri"));
                mediaInfo.setModifiedTime(object.getString("modified_time")).setLocked(object.optBoolean("locked", false)).setDuration(object.optInt("duration"))
                        .setCount(object.optInt("count")).setSize(object.optLong("size", -1)).setScreenSize(object.optLong("screen_size", -1));
                result.add(mediaInfo);
            } catch (InvalidUriException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends filter as the type field and returns a map from each requested key to its int value in
     * the reply.
     */
    @Override
    public final HashMap getMediaMap(CommandChannel channel, Session session, String filter, MediaCollection mediaCollection, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommandWithTimeout(channel, session, 268435718, filter, null, timeout);
        String[] items;
        // all expands to six fixed keys; any other filter is split on the pipe, so image|video
        // asks for two keys. Every key must be an int in the reply, or getInt throws
        // JSONException.
        if (filter.equals("all")) {
            items = new String[]{"image", "video", "burst", "elapsed", "loop", "total_photos"};
        } else {
            items = filter.split("\\|");
        }

        HashMap map = new HashMap<String, Object>();
        for (int i = 0; i < items.length; i++) {
            map.put(items[i], response.getInt(items[i]));
        }

        return map;
    }

    /**
     * Each key of the reply's param object names one setting, whose value must hold permission and
     * an options array. The options are wrapped in this package's OptionList and, with
     * deviceContext, built into a Setting stored under the same key.
     */
    @Override
    public final Map getTaskMap(CommandChannel channel, Session session, DeviceContext deviceContext)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommand(channel, session, 268435979);
        JSONObject param = response.getJSONObject("param");

        Map<String, Setting> settingMap = new HashMap<>();

        Iterator<String> keysIterator = param.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            JSONObject object = param.getJSONObject(key);

            String permission = object.getString("permission");
            JSONArray options = object.getJSONArray("options");
            OptionList optionList = new OptionList(options);

            Setting setting = new Setting(deviceContext, key, permission, optionList);
            settingMap.put(key, setting);
        }
        return settingMap;
    }

    /**
     * Tells the camera, with msg 261, which transport and local address to use for data: TCP with
     * this device's Wi-Fi IPv4 address, or RFCOMM with the Bluetooth adapter address. Any other
     * transport is logged and nothing is sent. Channel, JSON and reply errors are logged, and the
     * method then returns normally.
     */
    public final void openDataChannel(TransportType channelType, CommandChannel channel, CameraModeState cameraModeState) {
        String deviceId;
        String params;
        try {
            WifiManager wifiManager = (WifiManager) WearableCameraApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (channelType == TransportType.WIFI) {
                deviceId = "TCP";
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                // getIpAddress gives the address low byte first, so the bytes are read from the
                // low end. The mask after each shift drops the sign bits of a negative int. For
                // example, 0x0A01A8C0 gives 192.168.1.10.
                params = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            } else if (channelType == TransportType.BT) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                deviceId = "RFCOMM";
                params = bluetoothAdapter.getAddress();
            } else {
                Logger.error(logTag, "Channel not supported for data stream: " + channelType);
                return;
            }

            // deviceId goes in the type field and the address in param, with cameraModeState as
            // the token.
            sendCommandWithParam(channel, cameraModeState, 261, deviceId, params);
        } catch (ChannelException e) {
            Logger.error(logTag, "Channel error", e);
        } catch (JSONException e) {
            Logger.error(logTag, "Malformed data", e);
        } catch (MessageIdMismatchException e) {
            Logger.error(logTag, "Internal error", e);
        } catch (InvalidReturnException e) {
            Logger.error(logTag, "Internal error", e);
        }
    }

    /**
     * Formats timeInMs in the default time zone as yyyy-MM-dd HH:mm:ss and writes it to
     * camera_clock through setValue. A reply naming another type therefore throws
     * MessageMismatchException.
     */
    @Override
    public final void setTimestamp(CommandChannel channel, Session session, long timeInMs)
            throws InvalidReturnException, MessageIdMismatchException, MessageMismatchException, ChannelException, JSONException {
        Date date = new Date(timeInMs);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setValue(channel, session, "camera_clock", simpleDateFormat.format(date));
    }

    /**
     * count is added only for burst tasks, and the reply content is not read.
     */
    @Override
    public final void updateTaskInfo(CommandChannel channel, Session session, TaskInfo task)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        String command = "{\"token\":" + session + ",\"msg_id\":268436226,\"seq\":" + task.sequence;
        if (task.isBurst()) {
            command += ",\"count\":" + task.count;
        }
        command += "}";
        sendJson(channel, command, 268436226);
    }

    /**
     * value is cast to String before sending, so it must be a String; uri goes in the type field.
     * The reply must echo the same type, or MessageMismatchException reports the sent and returned
     * names.
     */
    @Override
    public final void setValue(CommandChannel channel, Session session, String uri, Object value)
            throws InvalidReturnException, MessageMismatchException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject result = sendCommandWithParam(channel, session, 2, uri, (String) value);
        String returnedOptionUri = result.getString("type");
        if (!uri.equals(returnedOptionUri)) {
            throw new MessageMismatchException(uri, returnedOptionUri);
        }
    }

    /**
     * Sends filename with up to 10 tries and returns the reply's required wait_time field.
     */
    @Override
    public final int getIntValue(CommandChannel channel, Session session, String filename)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendJsonWithRetry(channel, "{\"token\":" + session + ",\"msg_id\":268435459,\"filename\":\"" + filename + "\"}", 268435459, 15000, 10);
        return response.getInt("wait_time");
    }

    /**
     * Every field read here is required. A reply missing any of them throws JSONException, and no
     * DevInfo is returned.
     */
    @Override
    public final DevInfo getStatus(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommand(channel, session, 268435975);
        DevInfo devInfo = new DevInfo();
        devInfo.name = response.getString("name");
        devInfo.description = response.getString("description");
        devInfo.productId = response.getInt("product_id");
        devInfo.vendorId = response.getInt("vendor_id");
        devInfo.hwId = response.getString("hw_id");
        devInfo.hwVersion = response.getString("hw_version");
        devInfo.swVersion = response.getString("sw_version");
        return devInfo;
    }

    /**
     * Inserts wifiConfig.toJson() unquoted as the param value, so its text must itself be valid
     * JSON.
     */
    @Override
    public final void setSettings(CommandChannel channel, Session session, WifiConfig wifiConfig)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        sendJson(channel, "{\"token\":" + session + ",\"msg_id\":268435972,\"param\":" + wifiConfig.toJson() + "}", 268435972);
    }

    /**
     * Sends mode as type and builds a TaskInfo owned by the calling session, with seq and uri
     * taken from the reply.
     */
    @Override
    public final TaskInfo getTask(CommandChannel channel, Session session, String mode)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommandWithType(channel, session, 268436225, mode);
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.type = mode;
        taskInfo.owner = session;
        taskInfo.sequence = response.getInt("seq");
        taskInfo.uri = response.getString("uri");
        return taskInfo;
    }

    /**
     * Renames photo_count to photo and video_duration to video; both must be present as ints.
     */
    @Override
    public final HashMap getStateMap(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommand(channel, session, 268435724);
        HashMap<String, Integer> result = new HashMap<>();
        Integer photoCount = response.getInt("photo_count");
        Integer videoDuration = response.getInt("video_duration");
        result.put("photo", photoCount);
        result.put("video", videoDuration);
        return result;
    }

    @Override
    public final void reset(CommandChannel channel, Session session) {

    }

    /**
     * Returns wait_time from the reply to msg 1537, or 0 when the field is missing.
     */
    @Override
    public final int getVersion(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendCommand(channel, session, 1537).optInt("wait_time");
    }

    /**
     * Sends msg 259 with no arguments. Success means only that the reply carried rval 0.
     */
    @Override
    public final void stopRecording(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        sendCommand(channel, session, 259);
    }

    /**
     * Sends msg 260 with no arguments, in the same way as stopRecording.
     */
    @Override
    public final void startRecording(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        sendCommand(channel, session, 260);
    }

    /**
     * Sends msg 258 with no arguments; the reply is not read.
     */
    @Override
    public final void clearCache(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        sendCommand(channel, session, 258);
    }

    /**
     * Flattens the param array of objects into one map, reading each value with getString. When
     * two objects share a key, the later one wins.
     */
    @Override
    public final Map getDeviceMap(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        JSONObject response = sendCommand(channel, session, 3);
        JSONArray param = response.getJSONArray("param");
        Map result = new HashMap();
        for (int i = 0; i < param.length(); i++) {
            JSONObject object = param.getJSONObject(i);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = object.getString(key);
                result.put(key, value);
            }
        }
        return result;
    }

    @Override
    public final List getDeviceList(CommandChannel channel, Session session) {
        return null;
    }
}
