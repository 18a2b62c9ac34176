package com.jaltatia.wearablecamera.device.download;

import com.a.a.b.a.j;
import com.a.a.b.h;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CameraTransfer;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.core.download.FileBitmapDecoder;

public final class ImageDownloader extends BaseImageLoader {

    public ImageDownloader(CameraTransfer transfer) {
        super(transfer);

        h configuration = new h(WearableCameraApplication.getInstance());
        ImageStreamFetcher imageStreamFetcher = new ImageStreamFetcher(this, processor);
        configuration.a(imageStreamFetcher);
        configuration.a();
        configuration.a(true);
        configuration.a(processor.getDownloadCache());
        configuration.b(com.a.a.b.a_2.a(2, 3, j.LIFO));
        configuration.b();
        configuration.a(WearableCameraApplication.getInstance().getImageLoader());
        configuration.a(new FileBitmapDecoder());
        init(configuration.c());
    }

    @Override
    public final com.a.a.b.a.h newOptions() {
        return null;
    }

    @Override
    protected final void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }
}
