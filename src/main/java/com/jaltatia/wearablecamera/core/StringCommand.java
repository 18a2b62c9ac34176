/*
 * Device command 71 that fetches the task stored under key through the owner's channel and posts
 * it as the data of result 0; an exception propagates with nothing posted.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class StringCommand extends DeviceCommand {
    final ControlTaskBase owner;
    final String key;

    StringCommand(ControlTaskBase task, DeviceContext bus, int id, String key) {
        super(bus, 71, id);
        this.owner = task;
        this.key = key;
    }

    @Override
    public final void execute(CommandChannel c, Session s) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        postResult(0, this.owner.channel.getTask(c, s, this.key));
    }
}
