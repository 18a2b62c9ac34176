/*
 * Carries one asynchronous device or Wi-Fi request from the caller to the dispatcher and back. The
 * caller fills the public input fields and the handler, and processing code records progress in
 * status and the outcome in result and resultCode. Each instance takes the next value of a
 * process-wide atomic counter as its id, so ids start at 1 and can be matched against later
 * events. cancel only sets a flag, so any stop has to come from code that reads isCanceled.
 */
package com.jaltatia.wearablecamera.device;

import com.jaltatia.wearablecamera.core.beans.DevInfo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Device Request & Result Class
 * 
 */
public final class DevRequest {

    /**
     * Shared by every instance; incrementAndGet keeps ids unique even when requests are built on
     * different threads.
     */
    private static AtomicLong ID_GENERATOR = new AtomicLong();

    // Request Type
    public int type;
    public String ssid;
    public String pwd;
    public ProviderArgs providerArgs;
    public DevInfo devInfo;

    public ResultCode resultCode;
    
    // callback handler
    protected TaskDispatcher handler;
    
    /**
     * Volatile so a cancel made on the caller's thread is seen by another thread that reads
     * isCanceled.
     */
    volatile boolean canceled = false;
    private final Long id;
    protected RequestStatus status;
    protected Object result;

    public DevRequest() {
        this.result = null;
        this.status = RequestStatus.CREATED;
        // 全局唯一ID
        this.id = ID_GENERATOR.incrementAndGet();
    }

    public final TaskDispatcher getHandler() {
        return handler;
    }

    public final Long getId() {
        return id;
    }

    public final RequestStatus getStatus() {
        return status;
    }

    public final Object getResult() {
        return result;
    }

    public final boolean isCanceled() {
        return canceled;
    }

    public final void setResult(Object result) {
        this.result = result;
    }

    public final void setHandler(TaskDispatcher handler) {
        this.handler = handler;
    }

    public final void setStatus(RequestStatus status) {
        this.status = status;
    }
    
    public final void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public final void cancel() {
        this.canceled = true;
    }

    @Override
    public final String toString() {
        return "DevRequest [mId=" + this.id + ", type=" + this.type + ", ssid=" + this.ssid
                + ", pwd=" + this.pwd + ", providerArgs=" + this.providerArgs + ", devInfo="
                + this.devInfo + ", resultCode=" + this.resultCode + ", mResult=" + this.result
                + ", mStatus=" + this.status + ", mCanceled=" + this.canceled + "]";
    }

}
