/*
 * Worker for one image download. It opens the stream through the transfer module and keeps it, so
 * it can close it when the base worker signals the end of the stream. Afterwards it checks the
 * saved file. Its I/O, digest and failure callbacks are empty, so in this class only the
 * file-length check can reject a finished download.
 */
package com.jaltatia.wearablecamera.device.download;

import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.download.DownloadException;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;
import com.jaltatia.wearablecamera.core.download.DownloadTask;
import com.jaltatia.wearablecamera.core.download.DownloadWorker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class ImageDownloadTask extends DownloadWorker {

    public ImageDownloadTask(DownloadTask downLoadTask) {
        super(downLoadTask);
    }

    private InputStream inputStream;

    @Override
    protected final InputStream openStream(DownloadManager cameraTransfer, String pathname, DownloadRecord downloadRecord) {
        // Kept in a field because onStreamClosed receives no stream argument and must close this
        // one.
        inputStream = cameraTransfer.openStream(pathname, downloadRecord);
        return inputStream;
    }

    @Override
    protected final void onStreamClosed() {
        if (inputStream != null) {
            try {
                inputStream.close();
                // Cleared only after a successful close. If close throws, the field still holds
                // the stream and the error is only printed.
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onIoError(DownloadManager transfer) {
    }

    @Override
    protected final void onFileDownloaded(MessageDigest messageDigest, DownloadRecord downloadRecord, File localFile) throws DownloadException {
        // The file must exist and its length must equal startTime plus endTime from the record.
        // For example, startTime 1000 and endTime 4000 require exactly 5000 bytes; a 4999-byte
        // file is deleted and rejected with DownloadException code 6.
        if (!localFile.exists() || downloadRecord.startTime + downloadRecord.endTime != localFile.length()) {
            localFile.delete();
            throw new DownloadException(6);
        }
    }

    @Override
    protected final void onDownloadFailure(DownloadManager transfer) {

    }

    @Override
    protected final void onDigestError(DownloadManager transfer) {
    }
}
