/*
 * A HandlerThread named "player record" that creates the client's RecordHandler once its looper is
 * running. Calling setRecordParams before start lets a start message for the given path be queued
 * right away. An interrupt seen before setup quits the thread; one seen after setup queues a stop
 * and then a quit.
 */
package com.jaltatia.media;

import android.os.HandlerThread;
import android.os.Message;

final class RecordThread extends HandlerThread {
    final MediaClientJNI jniClient;
    private String startFilePath;
    private volatile boolean startOnPrepare;
 
    public RecordThread(MediaClientJNI nativeClient) {
        super("player record");
        jniClient = nativeClient; 
    }
    
    public final void setRecordParams(boolean isStart, String filePath) {
        startOnPrepare = isStart;
        startFilePath = filePath;
    }

    @Override
    protected final void onLooperPrepared() {
        if(isInterrupted()) {
            quit();
            return;
        }
        jniClient.recordHandler = new RecordHandler(jniClient, getLooper());
        if(startOnPrepare) {
            Message msgStart = jniClient.recordHandler.obtainMessage(1, startFilePath);
            jniClient.recordHandler.sendMessage(msgStart);
        }
        if(isInterrupted()) {
            jniClient.recordHandler.sendEmptyMessage(2);
            jniClient.recordHandler.sendEmptyMessage(4);
        }
    }

}
