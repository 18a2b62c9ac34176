/*
 * Runs on the context's executor when initDevice queues it. It connects WIFI, opens a session,
 * sets the clock, then checks the camera, system and storage modules and starts the monitor. Any
 * failing step ends the sequence early. A sticky LoadingEvent is then posted, tagged with the
 * request id, so a listener that registers later still learns the outcome.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.utils.Logger;

final class InitTask
        implements Runnable {

    final DeviceContext context;
    final int deviceId;

    InitTask(DeviceContext deviceContext, int deviceId) {

        context = deviceContext;
        this.deviceId = deviceId;
    }

    public final void run() {

        LoadingEvent loadingEvent = new LoadingEvent();
        // Readiness is dropped at the start, so isSessionReady stays false until every step below
        // has passed.
        context.setReady(false);

        TransportType transportType = TransportType.WIFI;

        CommandChannel commandChannel = context.connectionManager.getChannel(transportType);
        context.createDefaultSession();
        // The do/while(false) block lets each failing step break straight to posting the event.
        do {
            if (context.openChannel(transportType) != 0) {
                Logger.error(DeviceContext.TAG, "INIT: Failed to connect channel");
                break;
            }

            Session session = context.initSession(commandChannel);
            if (!session.isValid()) {
                Logger.error(DeviceContext.TAG, "INIT: Failed to init session");
                break;
            }

            // The session is installed before the clock is set, so a clock failure still leaves
            // the new session in place.
            context.setSession(session);
            if (context.syncClock(commandChannel, session) != 0) {
                Logger.error(DeviceContext.TAG, "INIT: Failed to set clock");
                // Only a clock failure sets errno 2, and only full success sets 0; other failures
                // leave LoadingEvent's default.
                loadingEvent.errno = 2;
                break;
            }

            if (context.cameraModule != null && context.cameraModule.getStatus().state != ErrorCode.NONE) {
                Logger.error(DeviceContext.TAG, "INIT: Failed to initiate camera module");
                break;
            }

            if (context.systemModule != null && context.systemModule.getStatus().state != ErrorCode.NONE) {
                Logger.error(DeviceContext.TAG, "INIT: Failed to initiate system module");
                break;
            }

            if (context.storageModule != null && context.storageModule.getStatus().state != ErrorCode.NONE) {
                Logger.error(DeviceContext.TAG, "INIT: Failed to initiate storage module");
                break;
            }

            if (context.deviceMonitor != null && context.deviceMonitor.start().state != ErrorCode.NONE) {
                Logger.error(DeviceContext.TAG, "INIT: Failed to initiate device monitor");
                break;
            }

            Logger.info(DeviceContext.TAG, "INIT: succeeded");
            // Readiness becomes true only after the monitor has started, which is the last check.
            context.setReady(true);
            loadingEvent.errno = 0;
        } while (false);

        // The seq lets the caller that passed this id match the LoadingEvent to its own request.
        loadingEvent.seq = deviceId;
        context.postStickyEvent(loadingEvent);
    }
}
