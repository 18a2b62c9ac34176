/*
 * Feeds Universal Image Loader with image bytes for URIs the library does not handle itself. It
 * trims the path with MediaUtils.firstWord and opens it through the transfer module supplied by
 * ImageDownloader. It then returns the stream wrapped so the library knows its length.
 */
package com.jaltatia.wearablecamera.device.download;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;

final class ImageStreamFetcher extends BaseImageDownloader {

    private DownloadManager processor;
    final ImageDownloader loader;

    public ImageStreamFetcher(ImageDownloader imageDownloader, DownloadManager processor) {
        super(WearableCameraApplication.getInstance());
        loader = imageDownloader;
        this.processor = processor;
    }

    @Override
    protected final InputStream getStreamFromOtherSource(String pathname, Object extra) {
        String message = "Download thread:" + Thread.currentThread().getId();
        Logger.flush();
        // From here on only the result of MediaUtils.firstWord is used, both for the record and
        // for the failure log.
        pathname = MediaUtils.firstWord(pathname);
        DownloadRecord record = new DownloadRecord(pathname);
        InputStream stream = processor.openStream(record.url, record);
        // Returning null hands the failure back to the image loader after logging it under the
        // library's tag.
        if (stream == null) {
            Logger.error(ImageLoader.TAG, "Fail to get stream for image loader:" + pathname);
            return null;
        }
        // Buffered in 32 KB chunks (32 * 1024 = 32768 bytes). The length reported to the loader is
        // record.endTime, read after openStream returns and cast to int, so values above
        // Integer.MAX_VALUE wrap.
        return new ContentLengthInputStream(new BufferedInputStream(stream, 32 * 1024), (int) record.endTime);
    }
}
