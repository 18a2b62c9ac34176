/*
 * Builds a Universal Image Loader configuration for this transfer module and hands it to the base
 * loader through init. Image bytes come from ImageStreamFetcher, which reads them through the
 * inherited processor. They are decoded by a FileBitmapDecoder that is also stored in the
 * inherited bitmapDecoder field. The memory cache comes from the library's factory and the disk
 * cache from the application.
 */
package com.jaltatia.wearablecamera.device.download;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.core.download.FileBitmapDecoder;

public final class ImageDownloader extends BaseImageLoader {

    public ImageDownloader(DownloadManager transfer) {
        super(transfer);

        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(WearableCameraApplication.getInstance());
        ImageStreamFetcher imageStreamFetcher = new ImageStreamFetcher(this, processor);
        configuration.imageDownloader(imageStreamFetcher);
        // Keeps only one decoded size of each image in memory, so loading the same image at a new
        // size replaces the cached bitmap.
        configuration.denyCacheImageMultipleSizesInMemory();
        configuration.memoryCache(DefaultConfigurationFactory.createMemoryCache(WearableCameraApplication.getInstance(), 0));
        // LIFO order means the most recently requested image is processed first.
        configuration.taskExecutorForCachedImages(DefaultConfigurationFactory.createExecutor(2, 3, QueueProcessingType.LIFO));
        configuration.writeDebugLogs();
        configuration.diskCache(WearableCameraApplication.getInstance().getImageLoader());
        configuration.imageDecoder(bitmapDecoder = new FileBitmapDecoder());
        init(configuration.build());
    }

    @Override
    public final ImageScaleType newOptions() {
        return null;
    }

    @Override
    protected final void finalize() throws Throwable {
        // The loader is released before the base finalizer runs, so its resources go when this
        // object is collected.
        destroy();
        super.finalize();
    }
}
