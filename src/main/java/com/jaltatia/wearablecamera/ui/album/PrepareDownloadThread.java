/*
 * Prepares the fragment's pending download requests off the main thread before they are reported.
 * For each request, a MediaInfoWaiter waits until the media info, and for a batch every child, has
 * a valid create time, and the total file size is then stored on the request. When all requests
 * are done and the thread was not stopped, it posts DownloadPrepareRunnable back through the
 * fragment. The fragment is held weakly, so the thread does not keep a discarded fragment alive.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.download.DownloadRequest;
import com.jaltatia.wearablecamera.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class PrepareDownloadThread extends Thread {

    /**
     * 缓存Albums画面引用
     */
    WeakReference fragmentRef;
    /**
     * 缓存请求数量
     */
    int count;
    /**
     * 运行标志
     */
    boolean running;

    public PrepareDownloadThread(String str, AlbumDownloadFragment fragment) {
        super(str);
        fragmentRef = new WeakReference<>(fragment);
        // The request count is fixed here, so requests added later are not prepared by this
        // thread.
        count = fragment.getPendingDownloads().size();
        running = false;
    }

    @Override
    public final synchronized void start() {
        // Set before the thread starts, so run sees it false only after stopPreparing.
        running = true;
        super.start();
    }

    /**
     * 停止下载准备线程
     */
    public final synchronized void stopPreparing() {
        running = false;
        // The interrupt wakes the thread if it is blocked in an interruptible wait; the loop then
        // exits at its next running check.
        interrupt();
    }

    @Override
    public final void run() {
        AlbumDownloadFragment fragment = (AlbumDownloadFragment) fragmentRef.get();
        MediaInfoWaiter waiter;
        if (fragment != null) {
            for (int i = 0; i < count; i++) {
                if (!running) {
                    Logger.debug();
                    return;
                }
                waiter = new MediaInfoWaiter(fragment.getDownloadController(), (DownloadRequest) fragment.getPendingDownloads().get(i));
                // A request counts as finished only when its own info has a valid create time,
                // either already or after one wait.
                waiter.finished = waiter.downloader.info.isCreateTimeValid();
                if (!waiter.downloader.info.isCreateTimeValid()) {
                    waiter.requestAndWait(waiter.downloader.info);
                    if (waiter.downloader.info.isCreateTimeValid()) {
                        waiter.finished = true;
                    }
                }
                if (waiter.downloader.batch) {
                    // every child of a batch must be loaded for the request to count as prepared
                    for (MediaInfo child : (ArrayList<MediaInfo>) waiter.downloader.list) {
                        if (!waiter.finished) {
                            break;
                        }
                        if (!child.isCreateTimeValid()) {
                            waiter.requestAndWait(child);
                            if (child.isCreateTimeValid()) {
                                waiter.finished = true;
                                continue;
                            }
                            waiter.finished = false;
                            break;
                        }
                    }
                }
                // Unfinished requests keep their earlier total. For a batch the total is the sum
                // of the child sizes: children of 2, 3 and 5 MB give 10 MB.
                if (waiter.finished) {
                    DownloadRequest request = waiter.downloader;
                    long total;
                    if (!waiter.downloader.batch) {
                        total = waiter.getFileSize(waiter.downloader.info);
                    } else {
                        total = 0;
                        for (MediaInfo obj : (ArrayList<MediaInfo>) waiter.downloader.list) {
                            total += waiter.getFileSize(obj);
                        }
                    }
                    request.total = total;
                    Logger.debug();
                }
            }
            // A stop during the last request still prevents the post.
            if (!running) {
                Logger.debug();
                return;
            }
            fragment.postPrepareTask();
            return;
        }
        Logger.debug();
    }

}
