/*
 * Caches the MediaInfo results of device media operations in a static map shared by every instance
 * and keyed by uri. download skips uris already cached; otherwise it schedules an operation and
 * keeps a PendingRequest under the returned request id. onEventMainThread matches replies by that
 * id, caches successful results and posts the listener callback through a main-looper Handler.
 */
package com.jaltatia.wearablecamera.core.download;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载过程中缓存MediaInfo，并维护{@link #cachedInfos}
 */
public abstract class DownloadCache {
    protected DownloadManager appCore;
    private Handler mainHandler;
    private SparseArray pendingRequests;//保存正在进行的下载请求
    public static Map cachedInfos = new HashMap();//保存下载后的结果，以避免重复下载

    public DownloadCache(DownloadManager appCore) {
        this.appCore = appCore;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingRequests = new SparseArray();
    }

    //保存到cachedInfos，key为MediaInfo的uri
    private synchronized void cacheInfo(MediaInfo mediaInfo) {
        cachedInfos.put(mediaInfo.uri, mediaInfo);
    }

    /**
     * 下载媒体文件，下载完成后，出错或者成功通过监听器{@link DownloadListener}返回
     * 如果{@link #cachedInfos}已经存在相应的{@link MediaInfo}则直接回调{@link DownloadListener#onFailure()}
     * 对于正在进行的下载操作会保存在{@link #pendingRequests}中，第一个请求时注册监听以接收{@link CommandEvent}；请求全部返回后取消注册
     * <p/>
     * 下载过程中如果下载出错或者started为false，则不会保存到cachedInfos中
     *
     * @param info     需要下载的媒体文件{@link MediaInfo}
     * @param listener 监听器
     */
    public final void download(MediaInfo info, DownloadListener listener) {
        if (cachedInfos.get(info.uri) != null) {
            String path = info.uri;
            listener.onFailure();
            return;
        }
        String path = info.uri;
        listener.onStart();
        if (this.pendingRequests.size() == 0) {
            // Registration happens before the operation is scheduled, so this object is already
            // listening when the reply arrives.
            this.appCore.getDeviceContext().registerListener(this);
        }
        int requestId = this.appCore.scheduleMediaOperation(info, 5000);
        // The id returned by scheduleMediaOperation is the key onEventMainThread uses to find this
        // request.
        this.pendingRequests.put(requestId, new PendingRequest(this, listener, info));
    }

    //清空cachedInfos
    public final synchronized void clearCache() {
        cachedInfos.clear();
    }

    //在CameraCore的EVENT返回时
    public void onEventMainThread(CommandEvent event) {
        //判断是否是当前发出的下载请求返回
        if (this.pendingRequests.get(event.requestId) != null) {
            PendingRequest pre = (PendingRequest) this.pendingRequests.get(event.requestId);
            this.pendingRequests.remove(event.requestId);
            if (this.pendingRequests.size() == 0) {
                this.appCore.getDeviceContext().unregisterListener(this);
            }
            //保存局部变量
            int status = event.errorCode;
            Object obj = event.data;
            boolean started = pre.started;
            MediaInfo info = pre.info;
            DownloadListener callback = pre.callback;
            if (obj == null || status != 0) { //没有返回数据或者状态不为0，就是不成功
                this.mainHandler.post(new DownloadFailTask(this, callback, info));
                return;
            }
            // The cache key is the returned MediaInfo's uri, while download checks the requested
            // info's uri, so a later hit needs the two to be equal. started is always true here
            // because PendingRequest's constructor sets it.
            MediaInfo ret = (MediaInfo) obj;
            if (started) {
                //将该MediaInfo缓存到MAP中
                String path = info.uri;
                cacheInfo(ret);
            }
            //成功就启动成功线程
            this.mainHandler.post(new DownloadSuccessTask(this, callback, info, ret));
        }
    }
}
