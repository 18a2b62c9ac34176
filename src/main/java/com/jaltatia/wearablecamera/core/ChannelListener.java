/*
 * Connection callbacks for a CommandChannel: the "-ing" calls come before it opens or closes, and
 * the matching calls come after, each passing that channel.
 */
package com.jaltatia.wearablecamera.core;

public interface ChannelListener {
    void onConnected(CommandChannel commandChannel);

    void onConnecting(CommandChannel commandChannel);

    void onDisconnected(CommandChannel commandChannel);

    void onDisconnecting(CommandChannel commandChannel);
}
