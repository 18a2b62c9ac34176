/*
 * Sends each Setting's key and mapped value through the channel's setValue, then posts status 0
 * with no data. Queued by applyMap, under the same command code 68 as SetValueTask.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.Setting;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

final class MapApplyTask extends DeviceCommand{

    final CameraCommandBase owner;
    final Map map;

    MapApplyTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i, Map map1)
    {
        super(devicecontext, 68, i);
        owner = cameracommandbase;
        map = map1;
    }

    @Override
    public final void execute(CommandChannel commandchannel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, MessageMismatchException, ChannelException, JSONException
    {
        Setting setting;
        Object obj;
        // selectValue runs in the loop's update step, so a Setting records its value only after
        // its send returns. An exception leaves later Settings unsent and unchanged.
        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); setting.selectValue(obj))
        {
            setting = (Setting)iterator.next();
            obj = map.get(setting);
            owner.channel.setValue(commandchannel, session, setting.key, obj);
        }

        postResult(0, null);
    }
}
