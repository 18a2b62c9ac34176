/*
 * Converts cumulative bytes into a whole percent and passes changes to the task listener's onError
 * callback. It sends at most one report per 500 ms, but 100 percent goes out at once.
 */
package com.jaltatia.wearablecamera.httpdevice;

import android.os.SystemClock;

final class UploadProgressReporter implements UploadProgressListener {
    final UploadEntity entity;
    private int lastPercent;
    private int percent;
    private long lastReportTime;
    private long now;

    UploadProgressReporter(UploadEntity body) {
        this.entity = body;
    }

    @Override
    public final void onProgress(long progress) {
        // Integer division floors the result, so 250000 of 1000000 bytes gives 25.
        this.percent = (int) (progress * 100 / entity.getContentLength());

        now = SystemClock.uptimeMillis();
        if ((now - lastReportTime >= 500) || percent == 100) {
            // A percent equal to the last one reported is dropped even after 500 ms, so 100 is
            // delivered at most once in a row.
            if (percent != lastPercent) {
                lastPercent = percent;
                lastReportTime = now;
                this.entity.callback.onError(this.percent);
            }
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.entity.callback.isCancelled();
    }
}
