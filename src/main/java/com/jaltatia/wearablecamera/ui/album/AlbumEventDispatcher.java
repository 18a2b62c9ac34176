/*
 * Turns numbered download-queue events into updates of an AlbumGridFragment: it shows or hides the
 * activity's loading indicator, ends the grid's refresh or load gesture, rebuilds the fragment's
 * items and shows result toasts. The fragment's pendingAction field (3 initial load, 2 bottom
 * load, 1 pull refresh, 0 idle) decides how a finished list load, event 2, is presented, and the
 * dispatcher resets it to 0 afterward. Lock and unlock results, and delete results through
 * onDeleteResult, unregister the event bus and leave edit mode.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.download.MediaStoreListener;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;

/**
 * Reads and writes the fragment's package-visible fields directly; the fragment creates it in
 * onCreateView and removes it from the download queue in onDestroyView.
 */
final class AlbumEventDispatcher implements MediaStoreListener {
  final AlbumGridFragment fragment;

  private AlbumEventDispatcher(AlbumGridFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The byte argument is ignored; this just forwards to the private constructor.
   */
  AlbumEventDispatcher(AlbumGridFragment fragment, byte unused) {
    this(fragment);
  }

  @Override
  public final void onChanged(int event, int error, Object data) {
    switch (event) {
      case 1:
        // Event 1 shows the loading indicator only during the initial load (pendingAction 3).
        if (fragment.pendingAction == 3) {
          fragment.activity.showLoading();
        }
        break;
      case 2: // media list loaded
        fragment.gridView.setStickyHeaders(false);
        fragment.activity.unregisterEventBus();
        // Ends whichever indicator the request started: hideLoading for the initial load,
        // onLoadComplete for a bottom load, onRefreshComplete for a pull refresh.
        if (fragment.pendingAction == 3) {
          fragment.activity.hideLoading();
        } else if (fragment.pendingAction == 2) {
          fragment.gridView.onLoadComplete();
        } else if (fragment.pendingAction == 1) {
          fragment.gridView.onRefreshComplete();
        }
        if (error == 0) {
          ArrayList newMedias = (ArrayList)data;
          // The list is reread from the download queue, and rebuildItems regroups it and restores
          // the selection by file name.
          fragment.mediaList = fragment.camera.getDownloadQueue().getMediaList();
          fragment.rebuildItems();
          fragment.gridView.setVisibility(View.VISIBLE);
    
          if (fragment.pendingAction == 3) { // init
            fragment.adapter.notifyDataSetChanged();
            // After the initial load the grid is positioned at its item count, so it opens at the
            // end of the list.
            fragment.gridView.setRawSelection(((StickyGridHeadersGridView)fragment.gridView.getContentView()).getCount());
          } else if (fragment.pendingAction == 1) { // manual refresh
            // A pull refresh shows the new media above the rows on screen and shifts the grid by
            // the cells they take, so that those rows stay in place.
            int shown = ((StickyGridHeadersGridView)fragment.gridView.getContentView()).getCount();
            fragment.adapter.notifyDataSetChanged();
            fragment.gridView.scrollByDelta(((StickyGridHeadersGridView)fragment.gridView.getContentView()).getCount() - shown);
          } else {
            fragment.adapter.notifyDataSetChanged();
          }
          if (fragment.items.size() == 0) {
            fragment.adapter.notifyDataSetChanged();
          }
        } else {
          // Any nonzero error shows the generic camera-control error, formatted by the device
          // context.
          ToastUtils.show(fragment.camera.getDeviceContext().getFormattedString(fragment.getActivity(), R.string.err_control_camera));
        }
        // Reset on success and failure alike, so item clicks and long clicks, which are ignored
        // while pendingAction is 2, work again.
        fragment.pendingAction = 0;
        break;
      case 3:
        fragment.activity.showLoading();
        break;
      case 4: // delete result
        fragment.onDeleteResult(error);
        break;
      case 5:
        fragment.mediaList.clear();
        break;
      case 6:
      case 8:
        fragment.activity.showLoading();
        break;
      case 7: // lock result
      case 9: // unlock result
        fragment.activity.unregisterEventBus();
        fragment.activity.hideLoading();
        if (error == 0) {
          ToastUtils.showResId(event == 7 ? R.string.locked_sure
              : R.string.unlock_sure);
        } else if (error == 512) {
          ToastUtils.showResId(event == 7 ? R.string.lock_failure
              : R.string.unlock_failure);
        } else {
          ToastUtils.show(fragment.camera.getDeviceContext().getFormattedString(fragment.getActivity(), R.string.err_control_camera));
        }
        // Edit mode ends whatever the result, which clears the selection.
        fragment.exitEditMode();
        break;
      case 10:
        fragment.activity.showLoading();
        break;
      case 11:
        Logger.flush();
        fragment.onDeleteResult(error);
        break;
      default:
        break;
    }
  }
}
