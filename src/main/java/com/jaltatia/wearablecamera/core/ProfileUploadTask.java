/*
 * Queued by uploadProfile; writes the given WifiConfig through the channel's setSettings, then
 * posts status 0 with no data. If setSettings throws, execute exits before anything is posted.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.WifiConfig;

import org.json.JSONException;

final class ProfileUploadTask extends DeviceCommand{
    final CameraCommandBase owner;
    final WifiConfig profile;

    ProfileUploadTask(CameraCommandBase cameracommandbase, DeviceContext devicecontext, int i, WifiConfig wificonfig)
    {
        super(devicecontext, 85, i);
        owner = cameracommandbase;
        profile = wificonfig;
    }

    @Override
    public final void execute(CommandChannel commandchannel, Session session)
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        owner.channel.setSettings(commandchannel, session, profile);
        postResult(0, null);
    }
}
