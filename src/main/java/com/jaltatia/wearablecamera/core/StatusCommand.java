/*
 * Device command 47 that starts recording through the owner's channel and then posts result 0
 * without data; an exception skips the post.
 */
package com.jaltatia.wearablecamera.core;

import org.json.JSONException;

final class StatusCommand extends DeviceCommand {
    final ControlTaskBase owner;

    StatusCommand(ControlTaskBase task, DeviceContext bus, int id) {
        super(bus, 47, id);
        this.owner = task;
    }

    @Override
    public final void execute(CommandChannel c, Session s) throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException {
        this.owner.channel.startRecording(c, s);
        postResult(0, null);
    }
}
