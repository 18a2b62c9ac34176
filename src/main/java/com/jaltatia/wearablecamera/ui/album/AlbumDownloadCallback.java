/*
 * Reacts to state changes from the media store and drives AlbumViewPagerFragment's pager along
 * with the activity's loading dialog, lock icons and info panel. Each call carries a state, a
 * result code and an optional payload. State 2 merges a fetched list into the fragment. States 4
 * and 11 reload the whole list after an operation. The remaining handled states only show or hide
 * the loading dialog. It reads and writes the fragment's package-private fields, which
 * onActivityCreated fills before refreshView registers this listener.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.download.MediaStoreListener;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;

final class AlbumDownloadCallback implements MediaStoreListener {
    final AlbumViewPagerFragment fragment;

    AlbumDownloadCallback(AlbumViewPagerFragment owner) {
        fragment = owner;
    }


    @Override
    public final void onChanged(int state, int code, Object data) {
        switch (state) {
            case 1:
                break;
            case 2:
                Logger.flush();
                if (code == 0) {
                    // A non-empty result is parked in loadedMedia rather than shown at once, and
                    // the fragment merges it when its pager reports scroll state 0. An empty list
                    // goes to prependMedia, which then only clears the fragment's isLoading flag.
                    ArrayList newItems = (ArrayList) data;
                    if (newItems.size() > 0) {
                        fragment.loadedMedia.addAll(newItems);
                    } else {
                        fragment.prependMedia(newItems);
                    }
                } else {
                    ToastUtils.show(fragment.appComponent.getDeviceContext().getFormattedString(fragment.getActivity(), R.string.err_control_camera));
                }

                // Only the first result after attach builds the adapter. loadedMedia is merged,
                // the pager gets its adapter, and the dialog shown by refreshView is hidden 500 ms
                // later through the fragment's handler.
                if (fragment.loadState == 0) {
                    fragment.loadState = 1;
                    fragment.prependMedia(fragment.loadedMedia);
                    fragment.updateAdapter(true);
                    // Hide loading dialog with delay
                    fragment.handler.postDelayed(new ProgressDismissTask(fragment), 500);
                }
                break;
            case 3:
                fragment.activity.showLoadingDialog();
                break;
            case 4:
            case 11:
                fragment.activity.hideLoadingDialog();
                // Codes 0 and 512 both count as success here. Any other code shows the error toast
                // and leaves mediaList as it was.
                if (code != 0 && code != 512) {
                    ToastUtils.show(fragment.appComponent.getDeviceContext().getFormattedString(fragment.getActivity(), R.string.err_control_camera));
                } else {
                    fragment.mediaList = fragment.downloadManager.getMediaList();
                    if (fragment.mediaList.size() == 0) {
                        fragment.activity.finish();
                        fragment.activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
                    } else {
                        // Clamps the current index after items vanish. With 3 items left and
                        // current index 5, maxCount is 2 and page 2 opens. An index already in
                        // range is kept.
                        int maxCount = fragment.mediaList.size() - 1;
                        int targetIdx = maxCount > fragment.activity.getCurrentIndex() ? fragment.activity.getCurrentIndex() : maxCount;
                        fragment.pagerAdapter.mediaList = fragment.mediaList;
                        fragment.activity.openMediaAt(targetIdx, (MediaInfo) fragment.mediaList.get(targetIdx));
                        fragment.pagerAdapter.notifyDataSetChanged();
                    }
                }
                if (fragment.activity.isInfoVisible()) {
                    fragment.activity.refreshInfo();
                }
                fragment.activity.updateLockIcons();
                break;
            case 5:
                break;
            case 6:
            case 8:
                fragment.activity.showLoadingDialog();
                break;
            case 7:
            case 9:
                fragment.activity.hideLoadingDialog();
                fragment.activity.updateLockIcons();
                break;

            default:
                break;
        }
    }
}
