/*
 * Carries out the camera's remote commands as pairs of JSON requests and replies over a
 * CommandChannel. Most operations build a list of key and value pairs and pass it to sendRequest.
 * sendRequest adds a shared sequence number, the session token and a message id, sends the text
 * through the channel, checks that the reply echoes the same message id and turns a negative rval
 * into an InvalidReturnException. Each caller then reads the checked reply into beans, maps or
 * lists. The public openSession gets the token that later requests carry, and requests made with a
 * session that is not valid go out with no token.
 */
package com.jaltatia.wearablecamera.httpdevice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.InvalidReturnException;
import com.jaltatia.wearablecamera.core.MessageIdMismatchException;
import com.jaltatia.wearablecamera.core.RemoteApi;
import com.jaltatia.wearablecamera.core.Session;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.core.beans.SpaceInfo;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;
import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CameraJsonClient implements RemoteApi {

    /**
     * 消息唯一标识序列号
     */
    private static int sequence = 0;

    /**
     * Supplies the seq field that sendRequest puts on each request.
     */
    private synchronized int nextSequence() {
        return ++sequence;
    }

    /**
     * Opens a device task of the given type and returns a TaskInfo. session_id goes into
     * TaskInfo.sequence and uri into TaskInfo.uri, which become 0 and an empty string when the
     * reply lacks them.
     */
    private TaskInfo openSession(CommandChannel channel, Session session, String task, List<Pair<String, Object>> params)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // A null list is replaced so that the type pair can still be added.
        if (params == null) {
            params = new ArrayList<>();
        }
        // Appends to the caller's own list, so a list passed in by getTask or browseMedia gains
        // this type pair.
        params.add(new Pair<>("type", task));
        JSONObject rsp = sendRequest(channel, session, 536870930, params);

        // 根据camera返回数据创建taskinfo(获取sessionId, 获取uri);
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.type = task;
        taskInfo.owner = session;
        taskInfo.sequence = rsp.optInt("session_id");
        taskInfo.uri = rsp.optString("uri");
        return taskInfo;
    }

    /**
     * Sends no parameters and uses the default timeout of the overload below.
     */
    private JSONObject sendRequest(CommandChannel channel, Session session, int commandId)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendRequest(channel, session, commandId, null);
    }

    /**
     * Fills in the timeout of 15000, which goes unchanged to CommandChannel.sendCommand.
     */
    private JSONObject sendRequest(CommandChannel channel, Session session, int commandId,
                                   List<Pair<String, Object>> params) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        return sendRequest(channel, session, commandId, params, 15000);
    }

    /**
     * @param channel   命令通道
     * @param params    命令参数
     * @param timeout   命令发送超时
     */

    private JSONObject sendRequest(CommandChannel channel, Session session, int commandId,
                                   List<Pair<String, Object>> params, int timeout) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {

        // The envelope fields go in first and params after them. Because JSONObject.put overwrites
        // an existing key, a param named seq, token or msg_id would replace the envelope value.
        JSONObject req = new JSONObject();
        req.put("seq", nextSequence());
        // A session that is not valid, such as OwnerToken.EMPTY during login, adds no token field
        // at all.
        if (session.isValid()) {
            req.put("token", session.toString());
        }
        req.put("msg_id", commandId);

        if (params != null) {
            for (Pair<String, Object> param : params) {
                req.put(param.first, param.second);
            }
        }
        //将命令发送给设备
        String body = channel.sendCommand(req.toString(), timeout);
        // If the body is not a JSON object, or the reply lacks msg_id or rval, the parse or getInt
        // throws JSONException.
        JSONObject rsp = new JSONObject(body);
        int rcb = rsp.getInt("msg_id");
        // 判断消息id是否一致
        if (commandId != rcb) {
            // A reply to a different message id is rejected before rval is read, so a mismatched
            // answer never reaches the caller's parsing.
            throw new MessageIdMismatchException(commandId, rcb);
        }

        int code = rsp.getInt("rval");
        // Only a negative rval is an error. Zero and positive values return the reply, which is
        // how downloadMedia can tell all from partial.
        if (code < 0) {
            int err = -1;      //错误码默认为-1
            // Maps the device code to the code the exception carries. -12 and -409 pass through,
            // -4 becomes -2, and any other negative value becomes -1, so rval -7 throws
            // InvalidReturnException(-1).
            switch (code) {  //根据获取的code变更错误码
                case -12:
                    err = -12;
                    break;
                case -4:
                    err = -2;
                    break;
                case -409:
                    err = -409;
                    break;
                default:
                    break;
            }
            throw new InvalidReturnException(err);
        }
        return rsp;
    }

    /**
     * 向设备发送验证命令，获取token
     */
    @Override
    public final Session openSession(CommandChannel channel) throws InvalidReturnException,
            MessageIdMismatchException, ChannelException, JSONException {
        // The user name is the phone's Wi-Fi MAC address as WifiInfo reports it. With no
        // connection info the method fails with ChannelException code -1 before anything is sent.
        WifiManager wifiManager = (WifiManager) WearableCameraApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            throw new ChannelException(-1, "WIFI DISABLED");
        }

        //使用手机Mac地址作为用户名
        final String userName = wifiInfo.getMacAddress();

        //生成安全验证指令参数
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("cam_pass", ""));
        params.add(new Pair<String, Object>("user_name", userName)); //Mac地址
        params.add(new Pair<String, Object>("user_pass", ""));

        // 发送验证command，如果正常则获取token
        JSONObject rsp = sendRequest(channel, OwnerToken.EMPTY, 536870913, params);
        // The reply must hold token, or getString throws JSONException. The token is wrapped in an
        // OwnerToken so that sendRequest can add it to later requests made with this session.
        String token = rsp.getString("token"); //携带此token访问设备信息
        return new OwnerToken(token);
    }

    /**
     * Sends only the last segment of the media uri, plus the collection when it is named. The
     * passed MediaInfo is filled in place from the reply, so the method returns the same instance
     * it received.
     */
    @Override
    public final MediaInfo updateMediaInfo(CommandChannel channel, Session session,
                                           MediaInfo info, boolean cached, int timeout) throws InvalidReturnException,
            InvalidUriException, MessageIdMismatchException, ChannelException, JSONException {

        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray();
        params.add(new Pair<String, Object>("fields", fields));
        params.add(new Pair<String, Object>("uri", MediaUtils.lastSegment(info.uri)));
        if (info.collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", info.collection.toString()));
        }

        JSONObject rsp = sendRequest(channel, session, 67108872, params, timeout);
        info.fromJson(rsp);

        return info;
    }

    /**
     * Sends an empty fields array and wraps the whole reply in a BatteryInfo.
     */
    @Override
    public final StatusFlags createSession(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray();
        params.add(new Pair<String, Object>("fields", fields));

        JSONObject rsp = sendRequest(channel, session, 536870926, params);

        return new BatteryInfo(rsp);
    }

    /**
     * Sends the files as uri_list and sends verbose as the text true or false, not as a JSON
     * boolean.
     */
    @Override
    public final GroupResult downloadMedia(CommandChannel channel, Session session, String tag,
                                           boolean typeflag, ArrayList files, MediaCollection collection)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 传递的文件列表
        JSONArray uriList = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            uriList.put(files.get(i));
        }
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("type", tag));
        params.add(new Pair<String, Object>("verbose", String.valueOf(typeflag)));
        params.add(new Pair<String, Object>("uri_list", uriList));
        if (collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", collection.toString()));
        }

        JSONObject rsp = sendRequest(channel, session, 67108873, params);

        GroupResult object = new GroupResult();
        object.type = tag;
        object.verbose = typeflag;
        // sendRequest has already thrown on a negative rval, so 0 gives all and any positive value
        // gives partial; for example rval 2 gives partial. failList is null when the reply has no
        // fail_list array.
        object.success = rsp.getInt("rval") == 0 ? "all" : "partial";
        object.failList = rsp.optJSONArray("fail_list");

        return object;
    }

    /**
     * Handles the reply the same way as downloadMedia, but sends no type and uses the caller's
     * timeout. GroupResult.type is not set here.
     */
    @Override
    public final GroupResult downloadMediaList(CommandChannel channel, Session session,
                                               ArrayList files, MediaCollection collection, boolean verbose, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 传递的文件列表
        JSONArray uriList = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            uriList.put(files.get(i));
        }
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("uri_list", uriList));
        params.add(new Pair<String, Object>("verbose", String.valueOf(verbose)));
        if (collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", collection.toString()));
        }

        JSONObject rsp = sendRequest(channel, session, 67108874, params,
                timeout);

        GroupResult object = new GroupResult();
        object.verbose = verbose;
        object.success = rsp.getInt("rval") == 0 ? "all" : "partial";
        object.failList = rsp.optJSONArray("fail_list");

        return object;
    }

    /**
     * Asks for one named field and hands the whole reply to SpaceInfo.
     */
    @Override
    public final SpaceInfo queryMedia(CommandChannel channel, Session session, String field,
                                      MediaCollection collection) throws InvalidReturnException, MessageIdMismatchException,
            ChannelException, JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray().put(field);
        params.add(new Pair<String, Object>("fields", fields));
        if (collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", collection.toString()));
        }

        JSONObject ret = sendRequest(channel, session, 67108869, params);
        return new SpaceInfo(ret);
    }

    /**
     * bFullInfo is not sent to the device; it is only copied into the verbose flag of the result.
     */
    @Override
    public final TaskInfo getTaskInfo(CommandChannel channel, Session session, int id,
                                      boolean bFullInfo) throws InvalidReturnException, MessageIdMismatchException,
            ChannelException, JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray();
        params.add(new Pair<String, Object>("fields", fields));
        params.add(new Pair<String, Object>("session_id", id));

        JSONObject rsp = sendRequest(channel, session, 536870932, params);

        // owner_token, or an empty token when the reply lacks it, becomes the owner session of the
        // returned TpTaskInfo.
        OwnerToken token = new OwnerToken(rsp.optString("owner_token", ""));

        TaskInfo taskInfo = new TpTaskInfo(token, rsp);
        taskInfo.verbose = bFullInfo;
        return taskInfo;
    }

    /**
     * Reads the reply into the passed WifiConfig and returns whatever its fromJson returns.
     */
    @Override
    public final WifiConfig updateSettings(CommandChannel channel, Session session, WifiConfig wc)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray();
        params.add(new Pair<String, Object>("fields", fields));

        JSONObject rsp = sendRequest(channel, session, 268435459, params);

        return wc.fromJson(rsp);
    }

    /**
     * Opens a task of type format through the private openSession, limited to the collection when
     * it is named. The TaskInfo is discarded and the collection passed in is returned.
     */
    @Override
    public final MediaCollection browseMedia(CommandChannel channel, Session session, String scan,
                                             int selector, MediaCollection collection) throws InvalidReturnException,
            MessageIdMismatchException, ChannelException, JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        if (collection != null && collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", collection.toString()));
        }
        // Only this method checks collection for null; the other methods call isNamed on it
        // directly.
        openSession(channel, session, "format", params);
        return collection;
    }

    @Override
    public final String getStringValue(CommandChannel channel, Session session, String command) {
        return null;
    }

    /**
     * Requests one page of media after last_uri, with count as the page size. tag supplies both
     * the paging cursor and the prefix of each media id.
     */
    @Override
    public final ArrayList listMedia(CommandChannel channel, Session session, String tag,
                                     MediaCollection collection, int count, int timeout) throws InvalidReturnException,
            InvalidUriException, MessageIdMismatchException, ChannelException, JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray();
        params.add(new Pair<String, Object>("fields", fields));
        //上次获取到的最后一个文件
        params.add(new Pair<String, Object>("last_uri", MediaUtils.lastSegment(tag)));
        //每次需要获取文件数量
        params.add(new Pair<String, Object>("count", count));
        //文件所在的媒体集合
        if (collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", collection.toString()));
        }
        //请求媒体列表
        JSONObject ret = sendRequest(channel, session, 67108871, params, timeout);
        //获取请求结果文件列表
        JSONArray jList = ret.getJSONArray("list");
        //创建数据list
        ArrayList<MediaInfo> out = new ArrayList<MediaInfo>(jList.length());
        for (int i = 0; i < jList.length(); i++) {
            JSONObject src = jList.getJSONObject(i);
            String no = "", prea = "", preb = "";
            // The last segment of tag must split on dashes into at least three parts, or reading
            // pre[1] or pre[2] throws ArrayIndexOutOfBoundsException.
            String[] pre = MediaUtils.lastSegment(tag).split("-");
            no = src.getString("no");
            prea = pre[0];
            preb = pre[1];
            // Each id keeps the first three dash-separated parts of tag and swaps in the entry's
            // no. For example, a tag ending in a-b-c-7 with no 12 gives a-b-c-12. An entry without
            // no throws JSONException.
            String mediaId = prea + "-" + preb + "-" + pre[2] + "-" + no;
            MediaInfo info = new MediaInfo(mediaId);
            // collection is read from the top level of the reply, not from each entry, so every
            // item of a page gets the same value.
            info.setFileName(src.optString("filename", ""))
                    .setCollection(ret.optString("collection", ""))
                    .setSize(src.optLong("size"))
                    .setScreenSize(src.optLong("screen_size"));
            out.add(info);
        }
        return out;
    }

    /**
     * Pages through media like listMedia, but sends last_uri unchanged and builds each item from
     * its own uri.
     */
    @Override
    public final ArrayList searchMedia(CommandChannel channel, Session session,
                                       String lastUri, String tag, MediaCollection collection, boolean verbose, int countPerPage, int timeout)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray();
        params.add(new Pair<String, Object>("fields", fields));
        //上次获取到的最后一个文件
        params.add(new Pair<String, Object>("last_uri", lastUri));
        //每次需要获取文件数量
        params.add(new Pair<String, Object>("count", countPerPage));
        //文件所在的媒体集合
        if (collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", collection.toString()));
        }

        //以"|"分隔的媒体类型
        JSONArray types = new JSONArray();
        // tag is a list separated by the pipe character, so image|video sends types [image,
        // video]. A null or empty tag sends an empty array.
        if (tag != null && !tag.isEmpty()) {
            String sections[] = tag.split("\\|");
            for (String section : sections) {
                types.put(section);
            }
        }
        params.add(new Pair<String, Object>("types", types));
        //请求媒体列表
        JSONObject ret = sendRequest(channel, session, 67108870, params, timeout);
        //获取请求结果文件列表
        JSONArray jList = ret.getJSONArray("list");
        //创建数据list
        ArrayList<MediaInfo> out = new ArrayList<MediaInfo>(jList.length());
        for (int i = 0; i < jList.length(); i++) {
            JSONObject src = jList.getJSONObject(i);
            //以uri创建MediaInfo
            try {
                // An entry whose uri MediaInfo rejects is printed and skipped, so the result can
                // be shorter than the reply's list.
                MediaInfo info = new MediaInfo(src.optString("uri"));
                // A missing size or screen_size becomes -1, and a missing locked becomes false.
                info.setLocked(src.optBoolean("locked", false)) //是否需要锁定
                        .setSize(src.optLong("size", -1)) //文件大小
                        .setCollection(ret.optString("collection", "")) //所属媒体集合
                        .setScreenSize(src.optLong("screen_size", -1));
                // Only burst items read count, with a default of 0. Only video or loop items read
                // duration, which defaults to 0 when missing.
                if (info.isBurst()) {
                    info.setCount(src.optInt("count", 0)); //拍摄burst图片数量
                } else if (info.isVideoOrLoop()) {
                    info.setDuration(src.optInt("duration")); //视频时长
                }
                out.add(info);
            } catch (InvalidUriException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Returns one count per type, or -1 for a type the reply omits.
     */
    @Override
    public final HashMap getMediaMap(CommandChannel channel, Session session, String types,
                                     MediaCollection collection, int timeout) throws InvalidReturnException,
            MessageIdMismatchException, ChannelException, JSONException {
        JSONArray types_array = new JSONArray();
        String[] mtypes = null;
        // For all, the five names are used only to read the reply, so types_array stays empty and
        // the request carries an empty types array. For image|video, both names are sent and both
        // are read.
        if (types.equals("all")) {
            mtypes = new String[]{"image", "video", "burst", "elapsed", "loop"};
        } else {
            mtypes = types.split("\\|");
            for (int i = 0; i < mtypes.length; i++) {
                types_array.put(mtypes[i]);
            }
        }

        // Send command 0x4000002 to get count of all medias.
        List<Pair<String, Object>> params = new ArrayList<>();
        //请求的媒体类型
        params.add(new Pair<String, Object>("types", types_array));
        //文件所在的媒体集合
        if (collection.isNamed()) {
            params.add(new Pair<String, Object>("collection", collection.toString()));
        }

        JSONObject rsp = sendRequest(channel, session, 67108866, params, timeout);

        HashMap out = new HashMap();
        for (int i = 0; i < mtypes.length; i++) {
            // Values are boxed Integers. For example, a reply with image 3 and no video key gives
            // {image=3, video=-1}.
            out.put(mtypes[i], rsp.optInt(mtypes[i], -1));
        }

        return out;
    }


    /**
     * Makes two requests in order. From the first reply, each array value becomes a Setting that
     * wraps a JsonRangeList, and scalar keys such as seq, msg_id and rval are dropped by the
     * instanceof test. getConfigsOfType with an empty type is then merged in, and its entries
     * replace any of the same name.
     */
    @Override
    public final Map getTaskMap(CommandChannel channel, Session session, DeviceContext mContext)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray types = new JSONArray();
        if (!"".isEmpty()) {
            types.put("");
        }
        params.add(new Pair<String, Object>("types", types));

        JSONObject rsp = sendRequest(channel, session, 134217729, params);

        Map out = new HashMap();
        Iterator<String> iterator = rsp.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object val = rsp.get(key);
            if (val instanceof JSONArray) {
                JsonRangeList list = new JsonRangeList((JSONArray) val);
                out.put(key, new Setting(mContext, key, "", list));
            }
        }

        out.putAll(getConfigsOfType(channel, session, "", mContext));
        return out;
    }

    /**
     * Turns array values into Settings the same way as getTaskMap, under another message id.
     */
    public final Map getConfigsOfType(CommandChannel channel, Session session, String type,
                                      DeviceContext mContext) throws InvalidReturnException, MessageIdMismatchException,
            ChannelException, JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray types = new JSONArray();
        // A null or empty type sends an empty types array.
        if (type != null && !type.isEmpty()) {
            types.put(type);
        }
        // 所请求类型
        params.add(new Pair<String, Object>("types", types));

        JSONObject rsp = sendRequest(channel, session, 16777217, params);

        Map out = new HashMap();
        Iterator<String> iterator = rsp.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object val = rsp.get(key);
            if (val instanceof JSONArray) {
                JsonRangeList list = new JsonRangeList((JSONArray) val);
                out.put(key, new Setting(mContext, key, "", list));
            }
        }
        return out;
    }

    @Override
    public final void setTimestamp(CommandChannel channel, Session session, long timestamp)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 设置摄影机时间和时区
        List<Pair<String, Object>> params = new ArrayList<>();
        // Integer division by 1000, so 12345 goes out as system_time 12. The GMT offset from
        // CommonUtils is sent next to it as time_zone.
        params.add(new Pair<String, Object>("system_time", timestamp / 1000));
        params.add(new Pair<String, Object>("time_zone", CommonUtils.getGmtOffset()));

        sendRequest(channel, session, 536870925, params);
    }

    @Override
    public final void updateTaskInfo(CommandChannel channel, Session session, TaskInfo taskInfo)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 结束任务会话
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("session_id", taskInfo.sequence));
        // Only burst tasks send count. The task is identified by the session_id that openSession
        // stored in taskInfo.sequence.
        if (taskInfo.isBurst()) {
            params.add(new Pair<String, Object>("count", taskInfo.count));
        }

        sendRequest(channel, session, 536870931, params);
    }

    @Override
    public final void setValue(CommandChannel channel, Session session, String type, Object val)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {

        List<Pair<String, Object>> params = new ArrayList<>();
        // 相机需要改变的参数类型
        params.add(new Pair<String, Object>("type", type));
        // 相机参数类型对应的设置值
        params.add(new Pair<String, Object>("param", val));

        int msgType = 134217731;
        // loop_record goes under its own message id, and every other type uses the default one.
        if ("loop_record".equals(type)) {
            msgType = 16777219;
        } else {
            msgType = 134217731;
        }

        sendRequest(channel, session, msgType, params);
    }

    /**
     * Returns wait_time from the reply to an upgrade request whose param is commandName.
     */
    @Override
    public final int getIntValue(CommandChannel channel, Session session, String commandName)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 升级系统
        List<Pair<String, Object>> params = new ArrayList<>();
        // 升级系统类型设置
        params.add(new Pair<String, Object>("type", "upgrade"));
        // 升级参数
        params.add(new Pair<String, Object>("param", commandName));

        // Shares its message id with reset, and the type field tells them apart. A reply without
        // wait_time throws JSONException.
        JSONObject rsp = sendRequest(channel, session, 536870920, params);

        return rsp.getInt("wait_time");
    }

    @Override
    public final DevInfo getStatus(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 获取设备信息
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray fields = new JSONArray();
        params.add(new Pair<String, Object>("fields", fields));

        JSONObject rsp = sendRequest(channel, session, 536870921, params);

        DevInfo status = new DevInfo();
        // A missing text field defaults to an empty string, and a missing product_id defaults to
        // 0.
        status.name = rsp.optString("product_model", "");
        status.description = rsp.optString("product_name", "");
        status.productId = rsp.optInt("product_id");
        status.hwId = rsp.optString("hw_id", "");
        status.hwVersion = rsp.optString("hw_version", "");
        status.swVersion = rsp.optString("sw_version", "");
        return status;
    }

    @Override
    public final void setSettings(CommandChannel channel, Session session, WifiConfig wc)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 设置设备wifi参数信息，从外部传递
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("mode", wc.mode));
        // ssid and passwd are base64-encoded through CommonUtils. The other WifiConfig fields are
        // sent as they are.
        params.add(new Pair<String, Object>("ssid", CommonUtils.base64Encode(wc.ssid)));
        params.add(new Pair<String, Object>("passwd", CommonUtils.base64Encode(wc.passwd)));
        params.add(new Pair<String, Object>("ip", wc.ip));
        params.add(new Pair<String, Object>("mask", wc.mask));
        params.add(new Pair<String, Object>("dhcp", wc.dhcp));
        params.add(new Pair<String, Object>("channel", wc.channel));
        params.add(new Pair<String, Object>("max_sta", wc.maxSta));

        sendRequest(channel, session, 268435460, params);
    }

    @Override
    public final TaskInfo getTask(CommandChannel channel, Session session, String taskName)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        // The text true is sent here, and the private openSession then appends the type pair after
        // it.
        params.add(new Pair<String, Object>("output_low_quality", "true"));

        return openSession(channel, session, taskName, params);
    }

    @Override
    public final HashMap getStateMap(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // Send command 0x400000B to get remaining photo count and video duration.
        JSONObject rsp = sendRequest(channel, session, 67108875);

        HashMap out = new HashMap();
        // Both photo_count and video_duration must be present, or getInt throws JSONException.
        // They are stored under the keys photo and video.
        Integer br = rsp.getInt("photo_count");
        Integer play = rsp.getInt("video_duration");
        out.put("photo", br);
        out.put("video", play);
        return out;
    }

    public final Map getRawInfo(CommandChannel channel, Session session, String type)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray types = new JSONArray();
        if (type != null && !type.isEmpty()) {
            types.put(type);
        }
        params.add(new Pair<String, Object>("types", types));

        JSONObject rsp = sendRequest(channel, session, 16777218, params);

        Map map = new HashMap();
        Iterator<String> iterator = rsp.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Copies every key except the envelope fields seq, msg_id and rval, keeping the raw
            // JSON values, so a nested object stays a JSONObject.
            if (!"seq".equals(key) && !"msg_id".equals(key) && !"rval".equals(key)) {
                map.put(key, rsp.get(key));
            }
        }
        return map;
    }

    /**
     * Uses the same message id as getIntValue and differs only in type. The reply is dropped once
     * sendRequest has checked it.
     */
    @Override
    public final void reset(CommandChannel channel, Session session) throws InvalidReturnException,
            MessageIdMismatchException, ChannelException, JSONException {
        // 发送reset系统控制命令
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("type", "reset"));
        sendRequest(channel, session, 536870920, params);
    }

    @Override
    public final int getVersion(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 重启系统
        List<Pair<String, Object>> params = new ArrayList<>();
        params.add(new Pair<String, Object>("type", "restart"));
        JSONObject rsp = sendRequest(channel, session, 268435457, params);

        // A missing wait_time gives 0 here, while getIntValue throws JSONException in the same
        // case.
        return rsp.optInt("wait_time");
    }

    @Override
    public final void stopRecording(CommandChannel channel, Session session) {

    }

    @Override
    public final void startRecording(CommandChannel channel, Session session) {

    }

    /**
     * Sends the message id with no parameters; the reply is checked but not read.
     */
    @Override
    public final void clearCache(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        sendRequest(channel, session, 536870914);
    }

    @Override
    public final Map getDeviceMap(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 获取设备参数
        List<Pair<String, Object>> params = new ArrayList<>();
        JSONArray types = new JSONArray();
        if (!"".isEmpty()) {
            types.put("");
        }
        params.add(new Pair<String, Object>("types", types));

        JSONObject rsp = sendRequest(channel, session, 134217730, params);

        Map out = new HashMap();
        Iterator<String> iterator = rsp.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!"seq".equals(key) && !"msg_id".equals(key) && !"rval".equals(key)) {
                out.put(key, rsp.get(key));
            }
        }

        // The second request is merged on top, so a key held by both replies keeps the value from
        // getRawInfo.
        out.putAll(getRawInfo(channel, session, ""));

        return out;
    }

    @Override
    public final List getDeviceList(CommandChannel channel, Session session)
            throws InvalidReturnException, MessageIdMismatchException, ChannelException,
            JSONException {
        // 获取已命名的媒体集合列表
        JSONObject rsp = sendRequest(channel, session, 67108865);

        // A reply without list gives an empty result.
        JSONArray jList = rsp.optJSONArray("list");
        List<MediaCollection> out = new ArrayList<>();
        if (jList != null) {
            for (int i = 0; i < jList.length(); i++) {
                JSONObject device = jList.getJSONObject(i);
                MediaCollection collection = new MediaCollection(device.optString("name"));
                // Entries whose name MediaCollection does not count as named are left out.
                if (collection.isNamed()) {
                    out.add(collection);
                }
            }
        }
        return out;
    }
}
