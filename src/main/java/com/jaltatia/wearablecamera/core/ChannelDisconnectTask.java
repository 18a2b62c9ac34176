/*
 * Disconnects one transport on the executor and reports the result as a command event with command
 * 2, keyed by the request id passed in as retryCount.
 */
package com.jaltatia.wearablecamera.core;

final class ChannelDisconnectTask
        implements Runnable {

    final DeviceContext context;
    final TransportType channelType;
    final int retryCount;

    ChannelDisconnectTask(DeviceContext deviceContext, TransportType type, int retryCount) {

        context = deviceContext;
        channelType = type;
        this.retryCount = retryCount;
    }

    public final void run() {

        try {
            context.connectionManager.disconnect(channelType);
            // Success posts errno 0 with the transport as data; on any exception the disconnect is
            // tried again and errno 4 is posted carrying the exception.
            context.postEvent(retryCount, 2, 0, channelType);
        } catch (Exception e) {
            context.connectionManager.disconnect(channelType);
            context.postEvent(retryCount, 2, 4, e);
            return;
        }
    }
}
