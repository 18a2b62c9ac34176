/*
 * Base for camera, system and storage modules: it forwards work to the owning context's executor
 * and wraps an inner TaskBase whose ready, status and priority values it exposes.
 */
package com.jaltatia.wearablecamera.core;

public abstract class DeviceModule {

    public DeviceContext deviceContext;
    public RemoteApi channel;
    protected TaskBase module;

    public DeviceModule(DeviceContext deviceContext) {

        this.deviceContext = deviceContext;
        channel = deviceContext.getChannel();
        // createModule runs inside this constructor, before the subclass's own field initializers,
        // so it must not depend on subclass fields.
        module = createModule();
    }

    protected final void executeCommand(DeviceCommand deviceCommand) {

        deviceContext.executeCommand(deviceCommand);
    }

    public final void executeTask(Runnable runnable) {

        deviceContext.executeTask(runnable);
    }

    protected abstract TaskBase createModule();

    public final DeviceContext getDeviceContext() {

        return deviceContext;
    }

    protected final int getDeviceId() {

        return DeviceContext.nextRequestId();
    }

    public synchronized void release() {
        if (module != null) {
            module.onFinish();
        }
    }

    public final boolean isReleased() {

        // A module that was never created counts as released; otherwise its TaskBase's ready flag
        // decides.
        return module == null ? true : module.isReady();
    }

    public final StatusHolder getStatus() {

        return module == null ? StatusHolder.getInstance() : module.getStatusHolder();
    }

    /**
     * Returns the inner task's priority, or 0 when there is none.
     */
    public final int getModuleState() {

        return module != null ? module.getPriority() : 0;
    }

}
