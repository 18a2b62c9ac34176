/*
 * Moves update requests and results off the caller's thread. The constructor starts a background
 * HandlerThread and binds a ServiceHandler to its looper. Requests are then posted with what 10
 * and results with what 20. Because there is a single looper, posted messages are handled one at a
 * time.
 */
package com.jaltatia.wearablecamera.update;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

public final class RequestDispatcher {

    private HandlerThread thread;

    private ServiceHandler handler;

    UpdateManager manager;


    public RequestDispatcher(UpdateManager manager) {
        this.manager = manager;
        this.thread = new HandlerThread("RequestHandler", Process.THREAD_PRIORITY_BACKGROUND);
        this.thread.start();
        // getLooper is only usable after start, so the thread is started before the handler is
        // built.
        this.handler = new ServiceHandler(this, this.thread.getLooper());
    }
    /**
     * 请求 异步处理
     */
    public final void dispatchRequest(TaskMessage msg) {
        Message newMsg = this.handler.obtainMessage(10);
        if (newMsg == null) {
            return;
        }
        newMsg.obj = msg;
        this.handler.sendMessage(newMsg);
        return;

    }

    /**
     *  响应 异步处理
     */
    public final void dispatchResult(ServiceMessage msg) {
        Message newMsg = this.handler.obtainMessage(20);
        if (newMsg == null) {
            return;
        }
        newMsg.obj = msg;
        this.handler.sendMessage(newMsg);
        return;
    }

}
