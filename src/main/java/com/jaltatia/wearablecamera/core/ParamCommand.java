/*
 * Device command 72 that passes a TaskInfo to the owner's channel through updateTaskInfo and then
 * posts result 0 with no data. If the update throws, the exception propagates and no result is
 * posted.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.TaskInfo;

import org.json.JSONException;

final class ParamCommand extends DeviceCommand {
    final TaskInfo parameters;
    final ControlTaskBase owner;

    ParamCommand(ControlTaskBase task, DeviceContext bus, int id, TaskInfo parameters) {
        super(bus, 72, id);
        this.owner = task;
        this.parameters = parameters;
    }

    @Override
    public final void execute(CommandChannel c, Session s) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        this.owner.channel.updateTaskInfo(c, s, this.parameters);
        postResult(0, null);
    }
}
