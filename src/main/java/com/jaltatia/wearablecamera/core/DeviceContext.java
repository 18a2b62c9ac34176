/*
 * Owns one connected device: it builds the transport, connection manager, modules, monitor and
 * downloader through subclass factory methods. It holds the current session. All device work runs
 * serially on one single-thread executor. Results and state changes go out on a private EventBus,
 * some of them sticky so that late listeners still get the latest value. initDevice queues
 * InitTask to connect and open a session, and resetDevice queues DeinitTask. deinit stops the
 * monitor, releases the modules, queues the disconnects behind the logout and shuts the executor
 * down.
 */
package com.jaltatia.wearablecamera.core;

import android.content.Context;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.SupportedModes;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.core.download.BaseDownloader;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DeviceContext {

    static final String TAG;

    /**
     * Set only at the very end of deinit.
     */
    protected boolean deinited;
    private Bundle extras;
    /**
     * One worker thread, so commands, InitTask, DeinitTask and disconnect tasks run strictly in
     * the order they were queued.
     */
    protected ExecutorService executor;
    protected EventBus eventBus;
    protected HashSet registeredObjects;
    protected DevInfo deviceInfo;
    protected RemoteApi channel;
    protected ConnectionManager connectionManager;
    protected DownloadManager storageModule;
    protected ControlTaskBase cameraModule;
    protected CameraCommandBase systemModule;
    protected DeviceMonitor deviceMonitor;
    protected BaseDownloader downloader;
    protected CommandChannel wifiConnection;
    protected Session session;
    /**
     * Cleared at the start of init and deinit, and set only after InitTask passes every check;
     * isSessionReady also requires a valid session.
     */
    private volatile boolean sessionReady;

    static {
        TAG = DeviceContext.class.getSimpleName();
    }

    /**
     * The order matters. channel comes before the modules because the DeviceModule constructor
     * reads getChannel(). The event bus and connection manager come before the monitor because the
     * DeviceMonitor constructor registers and subscribes listeners on both.
     */
    public DeviceContext(DevInfo devInfo) {
        extras = new Bundle();
        eventBus = new EventBus();
        registeredObjects = new HashSet();
        deinited = false;
        deviceInfo = devInfo;
        executor = Executors.newSingleThreadExecutor();
        TransportType transportType = TransportType.WIFI;
        channel = createChannel();
        connectionManager = createConnection();
        storageModule = createStorageModule();
        cameraModule = createCameraModule();
        systemModule = createSystemModule();
        deviceMonitor = createDeviceMonitor();
        // Called directly on the result, so createStorageModule must not return null.
        storageModule.startScheduler();
        downloader = createDownloader();
        // The WIFI channel is the only one ever returned by getActiveConnection.
        wifiConnection = connectionManager.getChannel(transportType);
        // Runs last because setSession calls systemModule.onStart when the new session is invalid,
        // so the system module must already exist.
        setSession(createDefaultSession());
    }

    // No-op hook invoked when a device command finishes.
    protected static void doNothing() {
    }

    /**
     * Returns 0 on connect and -1 on any exception; a failed connect is followed by a disconnect
     * so the transport is not left half open.
     */
    int openChannel(TransportType channelType) {
        boolean success = true;
        try {
            connectionManager.connect(channelType);
        } catch (Exception e) {
            success = false;
            connectionManager.disconnect(channelType);
        }
        return !success ? -1 : 0;
    }

    /**
     * Only queues the work and echoes the given id back; the outcome arrives later as a command 2
     * event from ChannelDisconnectTask.
     */
    private synchronized int disconnectChannel(TransportType channelType, int deviceId) {
        executeTask(new ChannelDisconnectTask(this, channelType, deviceId));
        return deviceId;
    }

    /**
     * Sends the phone's current wall-clock milliseconds to the device; returns 0 on success and -1
     * on any exception.
     */
    int syncClock(CommandChannel channel, Session session) {
        try {
            this.channel.setTimestamp(channel, session, System.currentTimeMillis());
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * Starts from a default session, so an exception from openSession still yields a non-null
     * result.
     */
    Session initSession(CommandChannel channel) {
        Session session = createDefaultSession();
        try {
            session = this.channel.openSession(channel);
        } catch (Exception e) {
            // falls back to a default session below
        } finally {
            // A null or invalid session from the device is also replaced by a default, so callers
            // only need to test isValid on the result.
            if (session == null || !session.isValid()) {
                session = createDefaultSession();
            }
        }

        return session;
    }

    synchronized void setReady(boolean ready) {
        sessionReady = ready;
    }

    /**
     * Request ids come from the application-wide counter, so ids from different devices do not
     * collide.
     */
    public static int nextRequestId() {
        return WearableCameraApplication.getInstance().nextRequestId();
    }

    /**
     * Runs on the caller's thread. Ready is cleared first, so isSessionReady() turns false before
     * anything is stopped or released. The logout and the disconnects run later on the executor.
     * deinited becomes true only if every step before it completes.
     */
    public final void deinit() {
        Logger.flush();
        setReady(false);
        if (deviceMonitor != null) {
            deviceMonitor.stopThread();
        }
        if (storageModule != null)
            storageModule.getModuleState();
        if (systemModule != null)
            systemModule.getModuleState();
        if (cameraModule != null)
            cameraModule.getModuleState();

        Logger.info(TAG, "DEINIT: succeeded");
        // The modules are released while the session is still valid, so the logout that the
        // system module queues is sent; the channel disconnects are queued behind it.
        if (cameraModule != null)
            cameraModule.release();
        if (systemModule != null) {
            systemModule.release();
        }
        if (storageModule != null) {
            storageModule.stopScheduler();
            storageModule.release();
        }
        disconnectChannel(TransportType.WIFI, nextRequestId());
        disconnectChannel(TransportType.BLE, nextRequestId());

        // Work already queued (logout, disconnects) still runs after shutdown.
        if (executor != null)
            executor.shutdown();
        setSession(createDefaultSession());

        if (connectionManager != null)
            connectionManager.initialize();
        if (deviceMonitor != null)
            deviceMonitor.dispose();
        deinited = true;
    }

    public final boolean isDeinited() {
        return deinited;
    }

    public final SupportedModes getSystemInfo() {
        return systemModule.getQueue().getProfile();
    }

    public final DeviceMonitor getDeviceMonitor() {
        return deviceMonitor;
    }

    protected abstract ControlTaskBase createCameraModule();

    /**
     * Takes the sticky event of this class off the bus (its one caller clears a temperature
     * warning that no longer holds) and returns it.
     */
    public final Object removeStickyEvent(Class klazz) {
        return eventBus.removeStickyEvent(klazz);
    }

    protected abstract String getDeviceName(Context context);

    public final String getFormattedString(Context context, int resId) {
        return context.getString(resId, getDeviceName(context));
    }

    public final void initDevice(int deviceId) {
        executeTask(new InitTask(this, deviceId));
        return;
    }

    /**
     * Ordinary results go out as CommandEvent; postEventBackground below posts DeviceEvent with
     * the same fields.
     */
    protected final void postEvent(int deviceId, int command, int errno, Object data) {
        eventBus.post(new CommandEvent(deviceId, command, errno, data));
    }

    /**
     * Setting a session equal to the current one does nothing. A real change posts a sticky
     * SessionChangedEvent holding both the old and the new session, and when the new one is
     * invalid it first calls systemModule.onStart.
     */
    public final synchronized void setSession(Session newSession) {
        if (!newSession.equals(session)) {
            Session oldSession = session;
            session = newSession;
            if (!newSession.isValid()) {
                systemModule.onStart();
            }

            Logger.flush();
            eventBus.postSticky(new SessionChangedEvent(oldSession, newSession));
        }
    }

    /**
     * Once the executor is shut down by deinit, later commands are dropped without a result event.
     */
    protected final void executeCommand(DeviceCommand deviceCommand) {
        if (executor == null || executor.isShutdown()) {
            Logger.flush();
            return;
        }

        executor.execute(deviceCommand);
    }

    public final void subscribe(Object obj) {
        connectionManager.subscribe(obj);
    }

    protected final void executeTask(Runnable runnable) {
        if (executor == null || executor.isShutdown()) {
            Logger.flush();
            return;
        }

        executor.execute(runnable);
    }

    protected abstract CameraCommandBase createSystemModule();

    protected final void postEventBackground(int deviceId, int command, int errno, Object data) {
        eventBus.post(new DeviceEvent(deviceId, command, errno, data));
    }

    public final void unsubscribe(Object obj) {
        connectionManager.unsubscribe(obj);
    }

    protected abstract DownloadManager createStorageModule();

    public final void registerStickyListener(Object obj) {
        eventBus.registerSticky(obj);
    }

    protected abstract ConnectionManager createConnection();

    protected abstract RemoteApi createChannel();

    public final void registerListener(Object obj) {
        eventBus.register(obj);
    }

    protected abstract Session createDefaultSession();

    public final void unregisterListener(Object obj) {
        eventBus.unregister(obj);
    }

    protected BaseDownloader createDownloader() {
        return new BaseDownloader(this);
    }

    public final boolean isRegistered(Object obj) {
        return eventBus.isRegistered(obj);
    }

    public final BaseDownloader getDownloader() {
        return downloader;
    }

    protected DeviceMonitor createDeviceMonitor() {
        return new DeviceMonitor(this);
    }

    public final boolean removeStickyEvent(Object obj) {
        return eventBus.removeStickyEvent(obj);
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final void postEvent(Object obj) {
        eventBus.post(obj);
    }

    public final void postStickyEvent(Object obj) {
        eventBus.postSticky(obj);
    }

    /**
     * Reflects only the WIFI channel, since getActiveConnection returns nothing else.
     */
    public final synchronized boolean isConnected() {
        return getActiveConnection().isConnected();
    }

    /**
     * All three must hold: a session exists, InitTask has marked readiness, and the session is
     * still valid.
     */
    public final synchronized boolean isSessionReady() {
        return session != null && sessionReady && session.isValid();
    }

    public final void resetDevice() {
        executeTask(new DeinitTask(this));
        return;
    }

    public final synchronized Session getSession() {
        return session;
    }

    public final ControlTaskBase getCameraModule() {
        return cameraModule;
    }

    public final CameraCommandBase getSystemModule() {
        return systemModule;
    }

    public final DownloadManager getStorageModule() {
        return storageModule;
    }

    public final ConnectionManager getConnection() {
        return connectionManager;
    }

    public final RemoteApi getChannel() {
        return channel;
    }

    public final synchronized CommandChannel getActiveConnection() {
        return wifiConnection;
    }

    public final boolean supportsFeatureOne() {
        return deviceInfo.isCameraTcp();
    }

    public final boolean supportsFeatureTwo() {
        return deviceInfo.isCameraHttp();
    }

    public final boolean supportsFeatureThree() {
        return deviceInfo.isSmartCharger();
    }

    public final DevInfo getDeviceBean() {
        return deviceInfo;
    }

    public final TaskInfo getDeviceState() {
        return deviceMonitor.getDeviceInfo();
    }
}
