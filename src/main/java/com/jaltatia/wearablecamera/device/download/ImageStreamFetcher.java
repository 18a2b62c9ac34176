package com.jaltatia.wearablecamera.device.download;

import com.a.a.b.f_2;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CameraTransfer;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;

final class ImageStreamFetcher extends com.a.a.b.d.a_2 {

    private CameraTransfer processor;
    final ImageDownloader loader;

    public ImageStreamFetcher(ImageDownloader imageDownloader, CameraTransfer processor) {
        super(WearableCameraApplication.getInstance());
        loader = imageDownloader;
        this.processor = processor;
    }

    @Override
    protected final InputStream a(String pathname) {
        String message = "Download thread:" + Thread.currentThread().getId();
        Logger.flush();
        pathname = MediaUtils.firstWord(pathname);
        DownloadRecord record = new DownloadRecord(pathname);
        InputStream stream = processor.openStream(record.url, record);
        if (stream == null) {
            Logger.error(f_2.a, "Fail to get stream for image loader:" + pathname);
            return null;
        }
        return new com.a.a.b.a.a_2(new BufferedInputStream(stream, 32 * 1024), (int) record.endTime);
    }
}
