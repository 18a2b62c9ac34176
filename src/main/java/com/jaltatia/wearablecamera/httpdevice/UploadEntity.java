/*
 * Upload body that streams an input of known length. While being written it wraps the connection's
 * output in CountingOutputStream, so each block checks for cancellation and feeds
 * UploadProgressReporter, which turns byte counts into percent updates for the task listener.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.TaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

public final class UploadEntity extends InputStreamEntity {
    final HttpTransfer owner;
    private UploadProgressListener progressListener;
    TaskListener callback;

    public UploadEntity(HttpTransfer caller, InputStream is, long len, TaskListener callback) {
        super(is, len);
        this.progressListener = new UploadProgressReporter(this);
        this.owner = caller;
        this.callback = callback;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStream os = out;
        // Skipping an already counting stream avoids wrapping twice, which would report each block
        // twice.
        if (!(os instanceof CountingOutputStream)) {
            os = new CountingOutputStream(owner, out, this.progressListener);
        }
        super.writeTo(os);
    }
}
