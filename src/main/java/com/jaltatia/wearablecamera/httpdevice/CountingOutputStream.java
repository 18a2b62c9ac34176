/*
 * Wraps an output stream so that each block write first asks the listener whether to stop, then
 * forwards the bytes and reports the running total.
 */
package com.jaltatia.wearablecamera.httpdevice;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {
    final HttpTransfer owner;
    private UploadProgressListener listener;

    private long written;

    public CountingOutputStream(HttpTransfer caller, final OutputStream out, UploadProgressListener l) {
        super(out);
        this.owner = caller;
        this.listener = l;
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        // When the listener reports cancellation, the IOException aborts the write before any
        // bytes go out, which ends the upload.
        if (this.listener.isCancelled()) {
            throw new IOException("Upload task is canclled.");
        }

        out.write(buffer, offset, count);
        // The total is cumulative, so two 4096-byte writes report 4096 and then 8192.
        written += count;
        listener.onProgress(written);
    }
}
