/*
 * Shows and drives the list of camera downloads. On resume it does one of two things: it prepares
 * the pending requests from buildDownloadList on a PrepareDownloadThread and reports them to the
 * download manager, or it asks the manager to report its current tasks. Each report is tagged with
 * the static loadSequence and answered through DownloadLoadListener, which calls loadItems to
 * build one DownloadEntry per task. applyTaskState turns a task's state and kind into the entry's
 * display code and files the task id into one of the running, stopped, failed or completed maps,
 * and updateActivityState derives the activity's overall state from those maps. Later state events
 * arrive through DownloadItemListener and redraw single rows via refreshItem.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.core.download.DownloadRequest;
import com.jaltatia.wearablecamera.core.download.DownloadTask;
import com.jaltatia.wearablecamera.core.download.ProgressListener;
import com.jaltatia.wearablecamera.core.download.StateListener;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 缓存画面的列表绑定
 */
public class AlbumDownloadFragment extends Fragment {

    /**
     * 日志标识
     */
    static String TAG = AlbumDownloadFragment.class.getSimpleName();

    /**
     * 状态对应的文字资源
     */
    private static SparseIntArray STATE_STRING_IDS = new SparseIntArray();

    static {
        // The entry's display code indexes this table: 0 waiting, 1 downloading, 2 canceled, 3
        // failed, 4 completed, 5 fatal failure. bindItemView and setStateText switch on the same
        // codes.
        STATE_STRING_IDS.put(0, R.string.download_wait);
        STATE_STRING_IDS.put(1, R.string.downloading);
        STATE_STRING_IDS.put(2, R.string.download_canceled);
        STATE_STRING_IDS.put(3, R.string.download_failed);
        STATE_STRING_IDS.put(4, R.string.download_completed);
        STATE_STRING_IDS.put(5, R.string.download_fatal_failure);
    }

    /**
     * Load设置读标识
     */
    static int loadSequence = 0;
    /**
     * 缓存列表视图
     */
    private ListView listView;
    /**
     * 下载注意事项信息视图
     */
    private TextView noticeText;

    /**
     * Taken from the activity's device context in onCreateView. Every list action and listener
     * registration goes through its dispatcher.
     */
    DownloadManager downloadController;
    /**
     * 缩略图加载器
     */
    private BaseImageLoader downloadSource;
    /**
     * 缩略图显示选项
     */
    private DisplayImageOptions displayOptions;

    /**
     * 待准备媒里文件参数
     */
    ArrayList pendingDownloads = new ArrayList<>();
    /**
     * 媒体列表条目Array
     */
    ArrayList listItems = new ArrayList<>();
    /**
     * 缓存序号Map
     */
    HashMap positionMap = new HashMap<>();

    /**
     * Each task id sits in at most one of these four maps. markRunning, markStopped, markFailed
     * and the COMPLETED branch of applyTaskState move it between them, and updateActivityState
     * reads only the running and completed sizes.
     */
    private HashMap completedMap = new HashMap<>();
    private HashMap runningMap = new HashMap<>();
    private HashMap stoppedMap = new HashMap<>();
    private HashMap failedMap = new HashMap<>();

    /**
     * 缓存适配器
     */
    AlbumDownloadAdapter adapter;

    /**
     * 是否数据读取标识
     */
    boolean dataLoaded = false;

    /**
     * Receives the answer to each reportTasks call; it is registered in onResume.
     */
    ProgressListener statusListener = new DownloadLoadListener(this);

    /**
     * Receives per-task state events while the fragment is resumed and is unregistered in onPause.
     */
    private StateListener itemListener = new DownloadItemListener(this);

    /**
     * 消息处理器
     */
    private Handler handler;

    /**
     * Resized only in onConfigurationChanged, and only when it is set and has layout params.
     */
    private TextView contentView;

    private AlbumDownloadActivity activity;

    /**
     * Created only when onResume finds pending requests that are not yet loaded; onPause stops it.
     */
    private PrepareDownloadThread prepareThread;

    private View rootView;

    /**
     * Picks the text for the entry's display code and shows it either in the normal state label
     * (normal true) or in the error label, hiding the other label. A failed entry (code 3) whose
     * task reports a completed count of 2 gets the insufficient-space text instead. The text is
     * reassigned only when it differs, so repeated redraws leave an unchanged label alone.
     */
    private void setStateText(boolean normal, DownloadItemViewHolder holder, DownloadEntry entry) {
        int stringId = STATE_STRING_IDS.get(entry.state);
        if (entry.state == 3) {
            DownloadTask request = entry.download;
            if (request.getCompletedCount() == 2) {
                stringId = R.string.download_insufficient_space;
            }
        }

        if (normal) {
            String stateText = getResources().getString(stringId);
            holder.errorText.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.VISIBLE);
            if (!holder.stateText.getText().equals(stateText)) {
                holder.stateText.setText(stateText);
            }
        } else {
            String stateText = getResources().getString(stringId);
            holder.stateText.setVisibility(View.GONE);
            holder.errorText.setVisibility(View.VISIBLE);
            if (!holder.errorText.getText().equals(stateText)) {
                holder.errorText.setText(stateText);
            }
        }
    }

    /**
     * Same move as markStopped, but into the failed map.
     */
    private void markFailed(DownloadTask task) {
        runningMap.remove(task.getId());
        stoppedMap.remove(task.getId());
        failedMap.put(task.getId(), task);
        completedMap.remove(task.getId());
    }

    /**
     * Empties the list and all four maps, then asks the manager for a fresh report under a new
     * sequence number. loadItems rebuilds everything from the answer, and DownloadLoadListener
     * ignores any answer to an older sequence.
     */
    final void reloadAll() {
        listItems.clear();
        runningMap.clear();
        stoppedMap.clear();
        failedMap.clear();
        completedMap.clear();
        positionMap.clear();
        // The pre-increment makes the sent value equal the stored loadSequence, which is the value
        // DownloadLoadListener compares against.
        downloadController.getDispatcher().manager.reportTasks(++loadSequence);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView and activity were set in onCreateView, which the framework runs before this
        // method.
        listView = (ListView) rootView.findViewById(R.id.album_download_list);
        //设置下载注意事项信息
        noticeText = (TextView)rootView.findViewById(R.id.text_notice_info);
        // The notice joins, in this order, the tip prefix, the media storage path and a tip
        // formatted by the device context.
        noticeText.setText(getString(R.string.download_tip_path_info) + CommonUtils.getMediaStoragePath(getActivity()) +
                activity.getDeviceContext().getFormattedString(activity, R.string.download_tip_info));

        // Created here on the main thread so that postPrepareTask, called from the preparing
        // thread, can hand work back to it. postPrepareTask depends on this having run first.
        handler = new Handler();
        downloadSource = downloadController.getMediaDb();
        displayOptions = new DisplayImageOptions.Builder().imageScaleType(downloadSource.newOptions())
                .showImageOnFail(R.drawable.bg_album_thumb_picture_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Cleared so the next onResume prepares any pending requests instead of only reloading.
        dataLoaded = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Stretches contentView down to the bottom of the display. With a display height of 1920
        // and a view top of 300, the height becomes 1620.
        Point point = new Point();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);

        if (contentView != null && contentView.getLayoutParams() != null) {
            contentView.getLayoutParams().height = point.y - contentView.getTop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AlbumDownloadActivity, or this cast fails. activity and
        // downloadController are set here because onActivityCreated and onResume use them.
        activity = (AlbumDownloadActivity) getActivity();
        downloadController = activity.getDeviceContext().getStorageModule();
        rootView = inflater.inflate(R.layout.fragment_albums_download, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopPreparing clears the thread's running flag, which the thread checks before each
        // request and before posting the prepare task.
        if (prepareThread != null) {
            prepareThread.stopPreparing();
        }
        // Same call that DownloadLoadListener makes after a report has been loaded.
        downloadController.getDispatcher().dispatchProgressListener(statusListener);
        downloadController.getDispatcher().manager.unregisterStateListener(itemListener);
        activity.hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The busy dialog stays up until loadItems hides it when the report arrives, or until
        // onPause.
        activity.ensureBusyDialog();

        downloadController.getDispatcher().manager.registerStateListener(itemListener);
        downloadController.getDispatcher().manager.registerProgressListener(statusListener);

        // Pending requests from buildDownloadList are sent only once: the first resume prepares
        // them, DownloadPrepareRunnable sets dataLoaded, and later resumes only reload. With no
        // pending requests, or once they have been sent, the current task list is requested
        // directly.
        if (pendingDownloads.size() != 0 && !dataLoaded) {
            prepareThread = new PrepareDownloadThread("download-preparing-thread", this);
            prepareThread.start();
        } else {
            reloadAll();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 控制列表加载数据显示
     *
     * @param items 数据序列
     */
    final void loadItems(LinkedHashMap items) {
        activity.hideLoading();

        // Positions count from 0, so positionMap matches list indices only if listItems was empty
        // on entry. For three tasks with ids a, b and c it records a→0, b→1, c→2.
        int temp = 0;
        // The map's insertion order sets the row order.
        for (Map.Entry item : (Set<Map.Entry>) items.entrySet()) {
            DownloadTask task = (DownloadTask) item.getValue();
            DownloadEntry entry = new DownloadEntry(task);
            listItems.add(entry);
            positionMap.put(task.getId(), temp++);
            // Sorts each task into the state maps before updateActivityState reads them.
            applyTaskState(entry);
        }
        // A fresh adapter is set on every load rather than notifying the old one.
        adapter = new AlbumDownloadAdapter(this, activity, listItems);
        listView.setAdapter(adapter);
        updateActivityState();
    }

    /**
     * The overall state is 0 while any task is running and 4 otherwise, then becomes 2 when every
     * entry is completed. An empty list also gives 2, since 0 completed equals 0 entries. For
     * example, 3 entries with 1 running and 2 completed give 0; with all 3 completed they give 2.
     */
    public final void updateActivityState() {
        if (runningMap.size() != 0) {
            activity.setDownloadState(0);
        } else {
            activity.setDownloadState(4);
        }
        if (completedMap.size() == listItems.size()) {
            activity.setDownloadState(2);
        }

    }

    /**
     * Turns media uris into download requests in pendingDownloads. Without listUri, each valid uri
     * becomes its own single request. With listUri, every valid uri is collected and one batch
     * request is built on the listUri media. Media that is not video-like uses quality 1,
     * video-like media uses the given quality. Invalid uris are logged and skipped, and a null
     * list leaves pendingDownloads untouched. For example, three uris with one invalid and no
     * listUri give two single requests.
     */
    public final void buildDownloadList(String listUri, ArrayList list, int quality, String path) {
        MediaInfo info;
        if (list != null) {
            // Earlier pending requests are discarded once a new list arrives.
            pendingDownloads.clear();
            ArrayList<MediaInfo> sublist = new ArrayList<>();
            for (String uri : (ArrayList<String>) list) {
                try {
                    info = new MediaInfo(uri);
                    if (listUri == null) {
                        DownloadRequest request;
                        if (!info.isVideoLike()) {
                            request = DownloadRequest.createSingle(info, 1, path);
                        } else {
                            request = DownloadRequest.createSingle(info, quality, path);
                        }
                        pendingDownloads.add(request);
                        continue;
                    }
                    sublist.add(info);
                } catch (InvalidUriException e) {
                    Logger.error(TAG, "Invalid download uri: " + uri);
                }
            }

            // A batch is still built when every child uri was invalid, with an empty child list.
            // An invalid listUri drops the whole batch.
            if (listUri != null) {
                try {
                    info = new MediaInfo(listUri);
                    DownloadRequest request;
                    if (!info.isVideoLike()) {
                        request = DownloadRequest.createBatch(info, sublist, 1, path);
                    } else {
                        request = DownloadRequest.createBatch(info, sublist, quality, path);
                    }
                    pendingDownloads.add(request);
                } catch (InvalidUriException e) {
                    Logger.error(TAG, "Invalid download uri: " + listUri);
                }
            }
        }
    }

    public final DownloadManager getDownloadController() {
        return downloadController;
    }

    /**
     * Maps the task's state and kind to the entry's display code and moves the task id into the
     * matching map. Kind 0 or 1 counts as active: INITED and QUEUED give 0 and running, RUNNING,
     * PAUSED and STOPPED give 1 and running, and FAILED gives 3 and failed. Kind 2 gives 2 and
     * stopped in all of these states. COMPLETED gives 4 and FATAL gives 3 whatever the kind. Any
     * other kind or state throws IllegalStateException.
     */
    public final void applyTaskState(DownloadEntry entry) {
        DownloadTask task = entry.download;
        switch (task.getState()) {
            case INITED:
            case QUEUED:
                switch (task.getKind()) {
                    case 0:
                    case 1:
                        entry.state = 0;
                        markRunning(task);
                        break;
                    case 2:
                        entry.state = 2;
                        markStopped(task);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case RUNNING:
            case PAUSED:
                switch (task.getKind()) {
                    case 0:
                    case 1:
                        entry.state = 1;
                        markRunning(task);
                        break;
                    case 2:
                        entry.state = 2;
                        markStopped(task);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case STOPPED:
                switch (task.getKind()) {
                    case 0:
                    case 1:
                        entry.state = 1;
                        markRunning(task);
                        break;
                    case 2:
                        entry.state = 2;
                        markStopped(task);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case COMPLETED:
                entry.state = 4;
                // Inline form of the mark methods, for the completed map.
                runningMap.remove(task.getId());
                stoppedMap.remove(task.getId());
                failedMap.remove(task.getId());
                completedMap.put(task.getId(), task);
                break;
            case FAILED:
                switch (task.getKind()) {
                    case 0:
                    case 1:
                        entry.state = 3;
                        markFailed(task);
                        break;
                    case 2:
                        entry.state = 2;
                        markStopped(task);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case FATAL:
                entry.state = 3;
                markFailed(task);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Moves the task id into the stopped map only. The entry's display code is left unchanged
     * until the next applyTaskState.
     */
    public final void markStopped(DownloadTask task) {
        runningMap.remove(task.getId());
        stoppedMap.put(task.getId(), task);
        failedMap.remove(task.getId());
        completedMap.remove(task.getId());
    }

    /**
     * Also called by RetryClickListener right after re-enqueueing, before applyTaskState has run
     * for the task.
     */
    public final void markRunning(DownloadTask task) {
        runningMap.put(task.getId(), task);
        stoppedMap.remove(task.getId());
        failedMap.remove(task.getId());
        completedMap.remove(task.getId());
    }

    /**
     * Runs DownloadPrepareRunnable on the handler's thread. The handler exists only after
     * onActivityCreated.
     */
    public final void postPrepareTask() {
        handler.post(new DownloadPrepareRunnable(this));
    }

    /**
     * Fills a row from its entry in this order: thumbnail, category icon, lock icon, name and
     * size, burst count, then buttons, progress and state text by the entry's display code. It is
     * called from getView and, for visible rows, from refreshItem.
     */
    public final void bindItemView(DownloadEntry entry, DownloadItemViewHolder holder) {
        // The thumbnail comes from the source media's formatted title, not from the display media
        // used below.
        String uri = MediaUtils.formatTitle(entry.download.getSourceMedia(), 1);
        downloadSource.displayImage(uri, holder.thumbnail, displayOptions);
        DownloadTask task = entry.download;
        holder.typeIcon.setVisibility(View.VISIBLE);
        MediaInfo info = task.getDisplayMedia();
        // Each listed flag value picks a category icon; any other value hides the icon.
        switch (info.typeFlags) {
            case 0x10000:
            case 8192:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_video);
                break;
            case 16384:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_burst);
                break;
            case 32768:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_timelapse);
                break;
            case 4096:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_photo);
                break;
            default:
                holder.typeIcon.setVisibility(View.GONE);
                break;
        }
        if (info.locked) {
            holder.lockIcon.setImageResource(R.drawable.icon_album_item_locked);
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // Without a display name the media details count as not loaded, so both name and size keep
        // the loading text.
        if (!TextUtils.isEmpty(info.getDisplayName())) {
            holder.nameText.setText(info.getDisplayName());
            holder.sizeText.setText(Formatter.formatFileSize(getActivity(), task.getTotalBytes()));
        } else {
            holder.nameText.setText(R.string.albums_info_loading_text);
            holder.sizeText.setText(R.string.albums_info_loading_text);
        }

        DownloadTask request = entry.download;
        // The child count appears only for burst sources that are in the running map, for example
        // 3/10 for 3 children of 10 items.
        if (entry.download.getSourceMedia().isBurst() && runningMap.containsKey(entry.download.getId())) {
            holder.numText.setVisibility(View.VISIBLE);
            holder.numText.setText(request.getChildCount() + "/" + request.getItemCount());
        } else {
            holder.numText.setVisibility(View.GONE);
        }

        // Codes 0 and 1 show progress and a cancel button. Codes 2, 3 and 5 show retry and put the
        // state in the error label. Code 4 shows the done icon in the cancel slot, and
        // CancelClickListener ignores clicks on it.
        switch (entry.state) {
            case 0:
            case 1:
                holder.againButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(request.getPercent());
                holder.cancelButton.setImageResource(R.drawable.icon_album_download_cancel);
                holder.cancelButton.setVisibility(View.VISIBLE);
                // When the task has a result path, it is shown after the prefix text in place of
                // the state text.
                String resultPath = request.getResultPath();
                if (resultPath != null) {
                    holder.errorText.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText(String.format("%s%s", getResources().getString(R.string.downloading_remaining_time_prefix), resultPath));
                } else {
                    setStateText(true, holder, entry);
                }
                break;
            case 2:
                holder.againButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.cancelButton.setImageResource(R.drawable.icon_album_download_cancel);
                setStateText(false, holder, entry);
                break;
            case 3:
            case 5:
                holder.againButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.cancelButton.setImageResource(R.drawable.icon_album_download_cancel);
                setStateText(false, holder, entry);
                break;
            case 4:
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.againButton.setVisibility(View.GONE);
                holder.cancelButton.setImageResource(R.drawable.icon_album_download_done);
                setStateText(true, holder, entry);
                break;
        }
    }

    /**
     * Redraws a task's row only if it is on screen. The ListView's children cover only visible
     * rows, so the child index is the list position minus the first visible position: with rows 5
     * to 9 visible, position 7 is child 2. Unknown task ids are logged and ignored.
     */
    public final void refreshItem(DownloadTask item) {
        Integer listPosi = (Integer) positionMap.get(item.getId());
        if (listPosi == null) {
            Logger.debug();
            return;
        }
        DownloadEntry baseEntry = (DownloadEntry) listItems.get(listPosi);
        if (listView.getLastVisiblePosition() >= listPosi && listView.getFirstVisiblePosition() <= listPosi) {
            View listItem = listView.getChildAt(listPosi - listView.getFirstVisiblePosition());
            bindItemView(baseEntry, (DownloadItemViewHolder) listItem.getTag());
        }
    }

    /**
     * Sends a stop for every listed task through the dispatcher; the local maps are not touched
     * here.
     */
    public final void stopAll() {
        for (int count = 0; count < listItems.size(); count++) {
            downloadController.getDispatcher().dispatchStop(((DownloadEntry) listItems.get(count)).download);
        }
    }

    /**
     * Removes every listed task from the manager; the list and maps are not touched here.
     */
    public final void cancelAll() {
        for (int count = 0; count < listItems.size(); count++) {
            downloadController.getDispatcher().manager.removeTask(((DownloadEntry) listItems.get(count)).download);
        }
    }

    /**
     * Hands every listed task to dispatchEnqueue, the same call RetryClickListener uses to restart
     * a single task.
     */
    public final void pauseAll() {
        for (int count = 0; count < listItems.size(); count++) {
            downloadController.getDispatcher().dispatchEnqueue(((DownloadEntry) listItems.get(count)).download);
        }
    }

    /**
     * 获取准备下载的媒体项
     */
    public final ArrayList getPendingDownloads() {
        return pendingDownloads;
    }
}
