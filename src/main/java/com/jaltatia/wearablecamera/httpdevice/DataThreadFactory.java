/*
 * Builds the threads for HttpTransfer's single-thread executor, so that its one worker is named
 * Data-executor and runs at maximum priority.
 */
package com.jaltatia.wearablecamera.httpdevice;

import java.util.concurrent.ThreadFactory;

final class DataThreadFactory implements ThreadFactory {
    final HttpTransfer transfer;

    DataThreadFactory(HttpTransfer caller) {
        transfer = caller;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread th = new Thread(r);
        th.setName("Data-executor");
        th.setPriority(Thread.MAX_PRIORITY);
        return th;
    }

}
