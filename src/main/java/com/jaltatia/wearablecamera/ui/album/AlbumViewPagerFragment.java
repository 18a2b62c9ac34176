/*
 * Shows the album as a swipeable pager of photos and videos and handles download, delete, lock and
 * info actions for the current item. refreshView registers AlbumDownloadCallback with the media
 * store, and the list that registration returns becomes mediaList. It then either requests a
 * refresh and waits, or builds AlbumPagerAdapter at once. Fetched items collect in loadedMedia
 * until prependMedia adds them to the front of mediaList, shifting the pager and the activity's
 * current index by the same count. The listener is registered only while the fragment is resumed
 * and not hidden, and command events are filtered by the request id taken in refreshView.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.MediaStoreListener;
import com.jaltatia.wearablecamera.core.download.MediaStoreManager;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;
import com.jaltatia.wearablecamera.ui.view.ListDialog;
import com.jaltatia.wearablecamera.ui.view.PageChangeListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.ui.view.TPViewPager;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;

public class AlbumViewPagerFragment extends Fragment implements AlbumActionListener, PageChangeListener {
    public static final String TAG = AlbumViewPagerFragment.class.getSimpleName();

    AlbumPagerAdapter pagerAdapter;
    MediaStoreManager downloadManager;
    DownloadManager appComponent;
    AlbumPageActivity activity;

    private View rootView;
    private TPViewPager viewPager;

    private int cameraId;
    /**
     * Taken from addListener in refreshView and handed to each new AlbumPagerAdapter; prependMedia
     * grows it at the front.
     */
    ArrayList mediaList;

    /**
     * Items fetched but not yet shown. prependMedia moves them into mediaList and then empties
     * this list.
     */
    ArrayList loadedMedia;
    Handler handler;

    private int darkBgColor;
    private int lightBgColor;

    /**
     * Set while a refresh started by a page change is pending, so later page changes do not start
     * another. prependMedia, refreshView and unregisterDownloadListener clear it.
     */
    private boolean isLoading;
    private MediaStoreListener downloadListener;

    private TPAlertDialog confirmDialog;
    private ListDialog optionDialog;

    /**
     * Pages 0 to 3 count as near the start, where opening the fragment or changing pages triggers
     * a refresh.
     */
    private final int preloadLimit = 3;
    private final int pageSize = 30;
    private final int maxLoadedCount = 30;
    private final int reloadDelayMs = 5000;

    private final int stateIdle = 0;
    private final int stateLoading = 1;
    /**
     * 0 until the first list arrives and the adapter is built, then 1; onAttach resets it to 0.
     */
    int loadState = 0;

    void prependMedia(ArrayList newItems) {
        if (newItems.size() > 0) {
            if (pagerAdapter != null) {
                // Pages exist only while an adapter is set. The adapter is told once mediaList
                // has grown.
                viewPager.shiftItems(loadedMedia.size());
            }

            // The shift uses loadedMedia's size. The non-empty calls in these files pass
            // loadedMedia itself, so the shift equals the number of items prepended.
            mediaList.addAll(0, newItems);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            // Keeps the same item on screen. Prepending 30 items while on index 2 reopens the same
            // MediaInfo at index 32.
            int offset = newItems.size();
            // Shift the current index by the prepended count
            activity.openMediaAt(activity.getCurrentIndex() + offset, activity.getCurrentMediaInfo());
            // Emptying the caller's list stops loadedMedia from being merged a second time.
            newItems.clear();
        }
        // Also runs for an empty list, which is how an empty fetch ends a pending refresh.
        isLoading = false;
    }

    /**
     * True rebuilds the adapter over mediaList and clamps the current index into range. False
     * detaches the adapter, so no pages show while the first fetch runs.
     */
    void updateAdapter(boolean notify) {
        if (notify) {
            pagerAdapter = new AlbumPagerAdapter(this, mediaList, appComponent.getMediaDb(), appComponent.getDownloadCache());
            // An empty album closes the activity with the slide-out animation.
            if (mediaList.size() == 0) {
                activity.finish();
                activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
            } else {
                int lastIdx = mediaList.size() - 1;
                int realIdx = activity.getCurrentIndex();

                // For example, 5 items with index 7 open item 4, and a negative index opens item
                // 0. The pager then moves to the clamped index.
                if (realIdx > lastIdx) {
                    activity.openMediaAt(lastIdx, (MediaInfo) mediaList.get(lastIdx));
                } else if (realIdx < 0) {
                    activity.openMediaAt(0, (MediaInfo) mediaList.get(0));
                }

                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(activity.getCurrentIndex());
                viewPager.setOnPageChangeListener(this);
            }
        } else {
            pagerAdapter = null;
            viewPager.setAdapter(null);
        }
    }

    /**
     * Dark when the top bar is hidden, light otherwise.
     */
    private void setBackgroundMode(boolean fullScreen) {
        rootView.setBackgroundColor(fullScreen ? darkBgColor : lightBgColor);
        viewPager.setPageBackgroundColor(fullScreen ? darkBgColor : lightBgColor);
    }

    /**
     * Runs on resume and when the fragment is shown again. A fresh request id is taken each time,
     * so events for requests made before a hide or pause no longer match cameraId.
     */
    private void refreshView() {
        downloadListener = new AlbumDownloadCallback(this);
        mediaList = downloadManager.addListener(downloadListener);
        cameraId = WearableCameraApplication.getInstance().nextRequestId();
        isLoading = false;
        viewPager = (TPViewPager) rootView.findViewById(R.id.img_viewpager);

        activity.setInfoVisible(false);
        // On the first load at pages 0 to 3, the fetch runs first and AlbumDownloadCallback builds
        // the adapter when the result arrives. Otherwise the adapter is built now over the list
        // already held.
        if (loadState == stateIdle && activity.getCurrentIndex() <= preloadLimit) {
            downloadManager.refresh();
            activity.showLoadingDialog();
            updateAdapter(false);
        } else {
            loadState = stateLoading;
            updateAdapter(true);
        }
        activity.setTitle(MediaUtils.formatDate(activity, activity.getCurrentMediaInfo()));
        activity.updateLockIcons();
        activity.showEditControls();
        activity.showTitleBar();

        if (CommonUtils.isPortrait(activity)) {
            activity.setTopButtonsVisible(false);
        } else {
            activity.setTopButtonsVisible(true);
        }

        setBackgroundMode(activity.isTopBarHidden());
        activity.restoreLayout();
    }

    private void unregisterDownloadListener() {
        downloadManager.removeListener(downloadListener);
        isLoading = false;
    }

    /**
     * Every menu action calls this before opening its own dialog.
     */
    final void dismissDialogs() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;

        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        optionDialog = null;
    }

    @Override
    public final void onDownloadClick() {
        dismissDialogs();
        ArrayList choices = new ArrayList();
        // Row type 0 is the heading. Each type 2 row carries its quality as data: 1 with the full
        // size, 0 with screenSize. Photos and bursts offer only the full-size row, while videos
        // offer both.
        if (activity.getCurrentMediaInfo().isImage() || activity.getCurrentMediaInfo().isBurst()) {
            String title = getString(R.string.download_image);
            choices.add(new AlbumListItem(0, title));
            String subTitle = String.format(getString(R.string.download_option_start), android.text.format.Formatter.formatFileSize(activity, activity.getCurrentMediaInfo().size));
            choices.add(new AlbumListItem(2, subTitle, Integer.valueOf(1)));
        } else {
            String title = getString(R.string.download_video);
            choices.add(new AlbumListItem(0, title));
            String subTitle = String.format(getString(R.string.download_high_quality), android.text.format.Formatter.formatFileSize(activity, activity.getCurrentMediaInfo().size));
            choices.add(new AlbumListItem(2, subTitle, Integer.valueOf(1)));

            String subTitle2 = String.format(getString(R.string.download_low_quality), android.text.format.Formatter.formatFileSize(activity, activity.getCurrentMediaInfo().screenSize));
            choices.add(new AlbumListItem(2, subTitle2, Integer.valueOf(0)));
        }
        optionDialog = new ListDialog(activity, choices);
        optionDialog.setOnItemClickListener(new DownloadOptionListener(this, choices)).show();

    }

    @Override
    public final void onDeleteClick() {
        dismissDialogs();
        MediaInfo currentItem = activity.getCurrentMediaInfo();
        if (currentItem == null) {
            return;
        }
        ArrayList<AlbumListItem> choices;
        // A locked item gets its own prompt and LockedItemDeleteListener; any other item gets
        // ItemDeleteListener. In both dialogs only the middle row carries the item, so the heading
        // and cancel rows just close the dialog.
        if (currentItem.locked) {
            choices = new ArrayList<>();
            String title = activity.getString(R.string.delete_single_confirm_ask_with_locked);
            choices.add(new AlbumListItem(0, title));
            String subTitle = activity.getString(R.string.delete_option_unlock_delete);
            choices.add(new AlbumListItem(1, subTitle, currentItem));
            String cancel = activity.getString(R.string.delete_confirm_cancel);
            choices.add(new AlbumListItem(2, cancel));
            optionDialog = new ListDialog(activity, choices);
            optionDialog.setOnItemClickListener(new LockedItemDeleteListener(this, choices)).show();
        } else {
            choices = new ArrayList<>();
            String title = activity.getString(R.string.delete_confirm_ask);
            choices.add(new AlbumListItem(0, title));
            String subTitle = activity.getString(R.string.delete_confirm_sure);
            choices.add(new AlbumListItem(1, subTitle, currentItem));
            String cancel = activity.getString(R.string.delete_confirm_cancel);
            choices.add(new AlbumListItem(2, cancel));
            optionDialog = new ListDialog(activity, choices);
            optionDialog.setOnItemClickListener(new ItemDeleteListener(this, choices)).show();
        }
    }

    @Override
    public final void onInfoClick() {
        activity.toggleInfo();
    }

    public final void refreshCurrent() {
        appComponent.getMediaDb().releaseResources();
        activity.showVideo(activity.getCurrentMediaInfo());
    }

    /**
     * State 0 re-enables the buttons and merges any items parked in loadedMedia, so the list only
     * grows while the pager is at rest. States 1 and 2 hide the info panel and disable the
     * buttons.
     */
    @Override
    public final void onPageScrolled(int state) {
        switch (state) {
            case 0:
                activity.setButtonsEnabled(true);
                activity.updateLockIcons();
                if (loadedMedia.size() > 0) {
                    prependMedia(loadedMedia);
                }
                break;
            case 1:
            case 2:
                activity.setInfoVisible(false);
                activity.setButtonsEnabled(false);
                break;
        }
    }

    /**
     * Shows the loading dialog and schedules the request under cameraId; the reply arrives in
     * onEventMainThread.
     */
    public final void requestDelete() {
        activity.setInfoVisible(false);
        activity.showLoadingDialog();
        appComponent.scheduleAllPages(activity.getCurrentMediaInfo().uri, cameraId);
    }

    /**
     * Ignored while mediaList is empty.
     */
    @Override
    public final void onPageSelected(int position) {
        if (mediaList.size() != 0) {
            activity.openMediaAt(position, (MediaInfo) mediaList.get(position));
        }
    }

    public final void toggleControls() {
        if (activity.isInfoVisible()) {
            activity.setInfoVisible(false);
        } else {
            activity.setBottomNavShown(activity.isTopBarHidden());
            setBackgroundMode(activity.isTopBarHidden());
        }
    }

    /**
     * The int is used as a page index. It opens that page and, within pages 0 to 3, starts one
     * refresh unless one is already pending.
     */
    @Override
    public final void onPageScrollStateChanged(int position) {
        if (mediaList.size() != 0) {
            activity.openMediaAt(position, (MediaInfo) mediaList.get(position));
            if (position <= preloadLimit && !isLoading) {
                isLoading = true;
                downloadManager.refresh();
            }
        }
    }

    /**
     * Only qualities 0 and 1 start AlbumDownloadActivity, each with a one-item list; any other
     * value does nothing.
     */
    public final void openDownload(int quality) {
        MediaInfo currentItem = activity.getCurrentMediaInfo();
        if (currentItem == null) {
            return;
        }
        if (quality == 1 || quality == 0) {
            ArrayList mediaList = new ArrayList();
            mediaList.add(currentItem);
            AlbumDownloadActivity.startWithQuality(activity, mediaList, quality);
        }
    }

    public final boolean isFullScreen() {
        return activity.isTopBarHidden();
    }

    public final int getDarkBgColor() {
        return darkBgColor;
    }

    public final int getLightBgColor() {
        return lightBgColor;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so refreshView and AlbumDownloadCallback find these fields set.
        activity = (AlbumPageActivity) getActivity();
        appComponent = activity.getDeviceContext().getStorageModule();

        loadedMedia = new ArrayList();
        isLoading = false;

        downloadManager = appComponent.getDownloadQueue();
        // Registered here and unregistered in onDestroyView; events arrive in onEventMainThread.
        appComponent.getDeviceContext().registerListener(this);
        handler = new Handler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach goes back to the first-load path in refreshView.
        loadState = stateIdle;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (CommonUtils.isPortrait(activity)) {
            activity.setTopButtonsVisible(false);
        } else {
            activity.setTopButtonsVisible(true);
        }
        activity.restoreLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_albums_viewpager_main, container, false);
        darkBgColor = getResources().getColor(R.color.bg_album_dark);
        lightBgColor = getResources().getColor(R.color.layout_light);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appComponent.getDeviceContext().unregisterListener(this);
        dismissDialogs();
        activity.hideLoadingDialog();
        appComponent = null;
        // Drops any pending ProgressDismissTask before activity is nulled, because that task calls
        // activity.hideLoadingDialog().
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }

    /**
     * Only command 70 is handled. Either way the loading dialog is hidden. errorCode 0 with a
     * non-empty data list opens the burst list; an empty payload or error only shows a toast.
     */
    public void onEventMainThread(CommandEvent event) {
        /**
         * 判断回调是否为该回调
         */
        if (event.requestId != this.cameraId) {
            // Events for other requests, or for requests made before the last refreshView, are
            // ignored.
            return;
        }

        switch (event.command) {
            case 70:
                activity.hideLoadingDialog();
                if (event.errorCode == 0) {
                    ArrayList items = (ArrayList) event.data;
                    if (items.size() > 0) {
                        activity.showBurstList(items);
                    } else {
                        Logger.error(TAG, "Empty sub list");
                        ToastUtils.showResId(R.string.sub_list_empty);
                    }
                } else {
                    Logger.error(TAG, "Failed to fetch sub list:" + event.errorCode);
                    ToastUtils.showResId(R.string.sub_list_error);
                }
                break;
            default:

                break;
        }
    }

    /**
     * Hiding and showing mirror onPause and onResume, so the download listener is attached only
     * while the fragment is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            unregisterDownloadListener();
        } else {
            refreshView();
        }
    }

    @Override
    public void onLockClick(View v) {
        activity.toggleLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment has already unregistered in onHiddenChanged.
        if (!this.isHidden()) {
            unregisterDownloadListener();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.isHidden()) {
            refreshView();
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
}
