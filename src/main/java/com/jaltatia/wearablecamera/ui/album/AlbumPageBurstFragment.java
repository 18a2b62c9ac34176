/*
 * Shows one burst of photos as a large image above a horizontal strip of thumbnails, lets the user
 * select frames, and starts download or delete actions on that selection. onCreateView must run
 * first to set rootView and cameraController, because onActivityCreated uses both at once to read
 * the "burst_list" argument, build the adapter and lay out the strip. The burst list object is
 * shared by reference with the adapter, which also owns the selection. currentBurstIndex marks the
 * frame shown large and is moved by scrolling, paging and deletes. Delete results arrive through
 * the listener registered between onStart and onStop, and BurstDeleteHandler finishes them on the
 * main thread.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.MediaStoreManager;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;
import com.jaltatia.wearablecamera.ui.view.CheckSupportImageView;
import com.jaltatia.wearablecamera.ui.view.ListDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AlbumPageBurstFragment extends Fragment implements AlbumActionListener {
    public static final String TAG = AlbumPageBurstFragment.class.getSimpleName();

    /**
     * Frames of the burst. The same list object is handed to the adapter, and handleDeleteResult
     * removes deleted frames from it there.
     */
    public List burstList;
    RecyclerView thumbList;
    LinearLayoutManager layoutManager;
    BurstThumbnailAdapter adapter;
    ImageView burstImage;
    DisplayImageOptions displayOptions;
    /**
     * Width in pixels of one thumbnail slot. layoutThumbnails sets it so that 2*count+1 slots fill
     * the screen width, and the scroll listener snaps by this amount.
     */
    int thumbWidth;
    private final int thumbSpacing = 12;
    MediaStoreManager downloadManager;
    AlbumPageActivity activity;
    /**
     * Same as displayOptions but without a loading drawable. The scroll listener uses it for the
     * large image.
     */
    DisplayImageOptions emptyOptions;
    private TPAlertDialog progressDialog;
    private final int requestTimeout = 10000;
    private ListDialog dialog;
    private BurstDownloadListener downloadListener;
    private BurstSelectionCallback selectionObserver;
    public Handler handler;
    private View rootView;
    /**
     * Index into burstList of the frame shown large. A delete of frame 0 can drop it to -1, which
     * showBurstPage clamps back to 0.
     */
    public int currentBurstIndex = 0;
    private final int defaultIndex = 0;
    /**
     * Blank MediaInfo slots padded before and after the frames so that the first and last frame
     * can reach the center slot. layoutThumbnails grows and trims both lists together, so they
     * keep equal length.
     */
    public List leftPlaceholders = new ArrayList();
    public List rightPlaceholders = new ArrayList();
    DownloadManager cameraController;
    private ImageView currentTagImage;
    private CheckSupportImageView burstImageView;
    private BurstScrollListener scrollListener;

    {
        // Both are built in the instance initializer, so the observer exists before
        // onActivityCreated passes it to the adapter. The handler is bound to the main looper, so
        // its messages run on the UI thread whichever thread sends them.
        selectionObserver = new BurstSelectionObserver(this);
        handler = new BurstDeleteHandler(this, Looper.getMainLooper());
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // Relies on cameraController having been set in onCreateView, which runs before this
        // method.
        this.downloadManager = this.cameraController.getDownloadQueue();
        this.activity = ((AlbumPageActivity) getActivity());
        // The burst must hold at least one frame, since get(0) below and the index lookups assume
        // one.
        this.burstList = getArguments().getParcelableArrayList("burst_list");
        this.burstImageView = ((CheckSupportImageView) this.rootView.findViewById(R.id.burst_img));
        burstImageView.setCheckIcon(R.drawable.icon_album_thumbnail_choose_tag);
        burstImageView.setCheckPosition(CommonUtils.dpToPx(12));
        this.burstImage = this.burstImageView.getImageView();
        this.currentTagImage = ((ImageView) this.rootView.findViewById(R.id.burst_current_img_tag));
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.thumbList = ((RecyclerView) this.rootView.findViewById(R.id.burst_frag_thumb_list));
        this.thumbList.setLayoutManager(this.layoutManager);
        this.adapter = new BurstThumbnailAdapter(this, this.activity, this.burstList, this.leftPlaceholders,
                this.rightPlaceholders, this.cameraController.getMediaDb(), this.selectionObserver);
        this.thumbList.setAdapter(this.adapter);
        // Must come after the adapter is set, because layoutThumbnails writes adapter.itemWidth
        // and notifies it.
        layoutThumbnails();
        this.scrollListener = new BurstScrollListener(this);
        this.thumbList.setOnScrollListener(this.scrollListener);
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.bg_album_page_picture_loading).resetViewBeforeLoading(true)
                .imageScaleType(this.cameraController.getMediaDb().newOptions())
                .showImageOnFail(R.drawable.bg_album_no_pictures).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        this.emptyOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).imageScaleType(this.cameraController.getMediaDb().newOptions())
                .showImageOnFail(R.drawable.bg_album_no_pictures).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // Shows the first frame large before any scroll has happened.
        this.cameraController.getMediaDb().displayImage(
                MediaUtils.formatTitle((MediaInfo) this.burstList.get(0), 2), this.burstImage, this.displayOptions);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        // screenWidthDp changes with rotation, so slot widths and placeholder counts are
        // recomputed.
        layoutThumbnails();
        // In portrait the bottom margin leaves room for the bottom navigation height; in landscape
        // it is zero.
        if (CommonUtils.isPortrait(this.activity)) {
            ((LinearLayout.LayoutParams) this.rootView.getLayoutParams()).setMargins(
                    0, this.activity.getNavBarHeight(), 0, this.activity.getBottomNavHeight());
        } else {
            ((LinearLayout.LayoutParams) this.rootView.getLayoutParams()).setMargins(
                    0, this.activity.getNavBarHeight(), 0, 0);
        }
        this.activity.showGalleryControls();
        this.activity.updateSelectionCount(this.adapter.selectedItems.size());
        this.activity.restoreLayout();
    }

    @Override
    public android.animation.Animator onCreateAnimator(int paramInt1, boolean paramBoolean, int paramInt2) {
        // When FragmentAnimator returns null, the default fragment animation is used instead.
        android.animation.Animator animator = FragmentAnimator.createAnimator(this, paramInt1, paramBoolean, paramInt2);
        if (animator != null) {
            return animator;
        }
        return super.onCreateAnimator(paramInt1, paramBoolean, paramInt2);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_albums_viewpager_burst, paramViewGroup, false);
        // Set here because onActivityCreated uses it right away. It is fetched again whenever the
        // view is recreated, after onDestroyView clears it.
        this.cameraController = ((AlbumPageActivity) getActivity()).getDeviceContext().getStorageModule();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.adapter.selectedItems.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialogs();
        this.activity.hideLoadingDialog();
        this.activity.setTopButtonsEnabled(true);
        this.activity.setBottomButtonsEnabled(true);
        this.cameraController = null;
    }

    @Override
    public void onLockClick(View paramView) {
        // Lock toggling has no burst action here; the call only logs.
        Logger.error(TAG, "AlbumPageBurstFragment#onLockClick() should not be invoked");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CommonUtils.isPortrait(this.activity)) {
            ((LinearLayout.LayoutParams) this.rootView.getLayoutParams())
                    .setMargins(0, this.activity.getNavBarHeight(), 0, this.activity.getBottomNavHeight());
            // Top buttons are hidden in portrait and shown in landscape.
            this.activity.setTopButtonsVisible(false);
        } else {
            ((LinearLayout.LayoutParams) this.rootView.getLayoutParams())
                    .setMargins(0, this.activity.getNavBarHeight(), 0, 0);
            this.activity.setTopButtonsVisible(true);
        }
        this.activity.showGalleryControls();
        this.activity.restoreLayout();
        this.activity.updateSelectionCount(this.adapter.selectedItems.size());
        // Syncs the large image's check mark with whether the current frame is in the selection.
        boolean contains = this.adapter.indexOfSelected((MediaInfo) this.burstList.get(this.currentBurstIndex)) >= 0;
        setChecked(contains);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, so the listener is created once and reused.
        if (this.downloadListener == null) {
            this.downloadListener = new BurstDownloadListener(this);
        }
        // Paired with removeListener in onStop, so delete events only arrive while the fragment is
        // started.
        this.downloadManager.addListener(this.downloadListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.downloadManager.removeListener(this.downloadListener);
    }

    /**
     * Shows frame paramInt large, scrolls the strip to it and syncs the check mark. A negative
     * index, which a delete of frame 0 can produce, is clamped to 0. An index past the end is not
     * clamped here; BurstDeleteHandler steps it back before calling.
     */
    void showBurstPage(int paramInt) {
        this.currentBurstIndex = paramInt;
        if (this.currentBurstIndex < 0) {
            this.currentBurstIndex = 0;
        }
        String filePath = MediaUtils.formatTitle(
                (MediaInfo) this.burstList.get(this.currentBurstIndex), 2);
        this.cameraController.getMediaDb().displayImage(
                filePath, this.burstImage, this.displayOptions);
        this.thumbList.scrollToPosition(this.currentBurstIndex);
        int index = this.adapter.indexOfSelected(
                (MediaInfo) this.burstList.get(this.currentBurstIndex));
        setChecked(index >= 0);
    }

    /**
     * info is the activity's current item from onDeleteClick. When every frame is selected, the
     * whole burst goes to startRemoveBatch as one entry keyed by info.uri; otherwise only the
     * selected frames go to startDelete. For example, 5 frames with 5 selected take the batch
     * path, and 2 of 5 take startDelete.
     */
    void removeOrSave(MediaInfo info, ArrayList list) {
        if (list.size() == this.burstList.size()) {
            HashMap tempBurstList = new HashMap();
            tempBurstList.put(info.uri, info);
            this.downloadManager.startRemoveBatch(tempBurstList);
            return;
        } else {
            HashMap tempBurstList = new HashMap();
            for (int i = 0; i < list.size(); i++) {
                tempBurstList.put(((MediaInfo) list.get(i)).uri, list.get(i));
            }
            this.downloadManager.startDelete(info, list);
            return;
        }
    }

    /**
     * Follows the same split as removeOrSave, but for a locked item. A full selection goes to
     * startExportBatch keyed by delegate.uri, and a partial one goes to startSave.
     */
    void exportOrDelete(MediaInfo delegate, ArrayList selectedItems) {
        if (selectedItems.size() == this.burstList.size()) {
            HashMap localHashMap = new HashMap();
            localHashMap.put(delegate.uri, delegate);
            this.downloadManager.startExportBatch(localHashMap);
            return;
        } else {
            this.downloadManager.startSave(delegate, selectedItems);
            return;
        }
    }

    /**
     * Completes a delete reported by BurstDownloadListener. Status 0 removes every selected frame,
     * status 512 removes the frames in the collection passed with the event, and any other status
     * shows an error toast. currentBurstIndex drops by one for each removed frame at or before it.
     * For example, current 3 with index 1 removed becomes 2, and current 0 with index 0 removed
     * becomes -1.
     */
    void handleDeleteResult(int paramInt, Object paramObject) {
        this.activity.hideLoadingDialog();
        if ((paramInt == 0) || (paramInt == 512)) {
            Collection localCollection;
            if (paramInt == 0) {
                localCollection = this.adapter.selectedItems;
            } else {
                localCollection = (Collection) paramObject;
            }
            BurstThumbnailAdapter burstAdapter = this.adapter;
            for (MediaInfo deleteItem : (Collection<MediaInfo>) localCollection) {
                int j = 0;
                int position;
                // Find the adapter position of the deleted item, counting the leading placeholders.
                while (true) {
                    // j ran past the end without a match, so the item is not in the list.
                    if (j >= burstAdapter.burstList.size()) {
                        position = -1;
                        break;
                    }
                    // Frames are matched by uri reference with ==, the same rule indexOfSelected
                    // uses.
                    if (deleteItem.uri == ((MediaInfo) burstAdapter.burstList.get(j)).uri) {
                        position = burstAdapter.leftPlaceholders.size() + j;
                        break;
                    }
                    j++;
                }
                if (position == -1) {
                    Logger.error("BurstThumbnailAdapter", "This field should not be entered");
                } else {
                    // Subtracting the placeholder count turns the adapter position back into a
                    // burstList index.
                    burstAdapter.burstList.remove(position - burstAdapter.leftPlaceholders.size());
                    if (position - burstAdapter.leftPlaceholders.size() <= burstAdapter.parentFragment.currentBurstIndex) {
                        burstAdapter.parentFragment.currentBurstIndex--;
                    }
                }
            }
            burstAdapter.burstList.size();
            // This is the same list object after removal. The cast holds because it came from
            // getParcelableArrayList.
            this.burstList = (ArrayList) this.adapter.burstList;
            // Cleared before the message is sent, so when the burst is now empty the handler's
            // onBack leaves the page instead of only clearing a selection.
            this.adapter.selectedItems.clear();
            // The view refresh and the move to a valid frame happen in BurstDeleteHandler on the
            // main looper.
            this.handler.sendMessage(this.handler.obtainMessage(0));
        } else {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getActivity(), this.cameraController.getDeviceContext()
                    .getFormattedString(getActivity(), R.string.err_control_camera), 0).show();
        }
        // After a success the selection is already empty and this does nothing. After a failure it
        // drops the selection and its check marks.
        clearSelectionIfAny();
    }

    void setChecked(boolean checked) {
        this.burstImageView.setChecked(checked);
    }

    /**
     * Adds up the size field of each MediaInfo; an empty list gives 0.
     */
    private static long sumFileSize(ArrayList localArrayList) {
        long l = 0L;
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
            l += ((MediaInfo) localIterator.next()).size;
        }
        return l;
    }

    /**
     * Sizes the strip so that an odd number of slots, 2*count+1, spans the screen with the middle
     * one centered, and sets count placeholders on each side. Example: screenWidth 1080 px and
     * thumbSize 228 px give round(4.74) = 5; minus 1 is 4, and halved that is count 2. thumbWidth
     * is then 1080/5 = 216, and the strip height is 216 minus twice itemSpace.
     */
    private void layoutThumbnails() {
        int itemSpace = CommonUtils.dpToPx(3);
        int thumbSize = CommonUtils.dpToPx(70) + itemSpace * 2;
        float screenWidth = CommonUtils.dpToPx(
                this.activity.getResources().getConfiguration().screenWidthDp);
        // The halving is integer division, so 4 rounded slots give (4-1)/2 = 1.
        int count = Math.round(Math.round(screenWidth / thumbSize) - 1) / 2;
        this.thumbWidth = Math.round(screenWidth / (count * 2 + 1));
        int widthAndHeight = this.thumbWidth - itemSpace * 2;
        this.thumbList.getLayoutParams().height = widthAndHeight;
        this.currentTagImage.getLayoutParams().width = widthAndHeight;
        // Brings both placeholder lists to exactly count. From 1 with count 3 it appends 2 pairs;
        // from 4 with count 2 it removes indices 3 and 2 from each list.
        int padding = this.leftPlaceholders.size();
        int leftholderSize;
        if (padding < count) {
            leftholderSize = leftPlaceholders.size();
            for (int i = 0; i < count - leftholderSize; i++) {
                leftPlaceholders.add(new MediaInfo());
                rightPlaceholders.add(new MediaInfo());
            }
        }
        if (padding > count) {
            leftholderSize = padding - 1;
            for (int i = leftholderSize; i > count - 1; i--) {
                leftPlaceholders.remove(i);
                rightPlaceholders.remove(i);
            }
        }
        adapter.itemWidth = this.thumbWidth;
        adapter.notifyDataSetChanged();
        // Keeps the current frame in view after the relayout.
        this.thumbList.scrollToPosition(this.currentBurstIndex);
    }

    /**
     * Dismisses only dialogs that are still showing, then drops both references, so repeated calls
     * find nothing to dismiss.
     */
    final void dismissDialogs() {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    /**
     * Empties the selection and resets the check marks in the strip, on the large image, in the
     * activity's counter and in the title bar.
     */
    private void clearSelection() {
        this.adapter.selectedItems.clear();
        setChecked(false);
        this.adapter.notifyDataSetChanged();
        this.activity.updateSelectionCount(0);
        this.activity.showTitleBar();
    }

    /**
     * Builds a two-row dialog. The header row has no data. The option row's text shows the total
     * size of the selected frames, and its data is the adapter's selection list itself. Only the
     * row with data starts a download, in BurstDownloadItemClickListener.
     */
    @Override
    public final void onDownloadClick() {
        dismissDialogs();
        ArrayList dialogItems = new ArrayList();
        String str = getString(R.string.download_image);
        dialogItems.add(new AlbumListItem(0, str));
        str = String.format(getString(R.string.download_option_start),
                Formatter.formatFileSize(this.activity, sumFileSize(this.adapter.selectedItems)));
        AlbumListItem localAlbumListItem = new AlbumListItem(2, str, this.adapter.selectedItems);
        dialogItems.add(localAlbumListItem);
        this.dialog = new ListDialog(this.activity, dialogItems);
        this.dialog.setOnItemClickListener(new BurstDownloadItemClickListener(this, dialogItems)).show();
    }

    /**
     * Needs the activity's current item; with none, no dialog is shown. A locked item gets the
     * locked wording and routes the choice to exportOrDelete, and any other item routes to
     * removeOrSave. In both dialogs only the middle row carries data, so the header and cancel
     * rows just close the dialog.
     */
    @Override
    public final void onDeleteClick() {
        dismissDialogs();
        MediaInfo selectedInfo = this.activity.getCurrentMediaInfo();
        if (selectedInfo == null) {
            return;
        }
        ArrayList dialogItems = new ArrayList();
        if (selectedInfo.locked) {
            String str = this.activity.getString(R.string.delete_confirm_ask_with_locked);
            dialogItems.add(new AlbumListItem(0, str));
            str = String.format(getString(R.string.delete_option_all), Integer.valueOf(this.adapter.selectedItems.size()));
            dialogItems.add(new AlbumListItem(1, str, selectedInfo));
            str = this.activity.getString(R.string.delete_confirm_cancel);
            dialogItems.add(new AlbumListItem(2, str));
            dialog = new ListDialog(this.activity, dialogItems);
            dialog.setOnItemClickListener(new BurstLockedDeleteItemClickListener(this, dialogItems, selectedInfo)).show();
            return;
        } else {
            String str = this.activity.getString(R.string.delete_confirm_ask);
            dialogItems.add(new AlbumListItem(0, str));
            str = String.format(getString(R.string.delete_option_simple),
                    Integer.valueOf(this.adapter.selectedItems.size()));
            dialogItems.add(new AlbumListItem(2, str, selectedInfo));
            str = this.activity.getString(R.string.delete_confirm_cancel);
            dialogItems.add(new AlbumListItem(2, str));
            dialog = new ListDialog(this.activity, dialogItems);
            dialog.setOnItemClickListener(new BurstDeleteItemClickListener(this, dialogItems, selectedInfo)).show();
            return;
        }
    }

    /**
     * Returns whether there was a selection to clear.
     */
    public final boolean clearSelectionIfAny() {
        if ((this.adapter.selectedItems != null) && (this.adapter.selectedItems.size() != 0)) {
            clearSelection();
            return true;
        }
        return false;
    }

    @Override
    public final void onInfoClick() {
        this.activity.toggleInfo();
    }

    /**
     * With a selection, back only clears it; with none, it leaves through the activity.
     */
    public final void onBack() {
        if ((this.adapter.selectedItems == null) || (this.adapter.selectedItems.size() == 0)) {
            this.activity.onBackPressed();
            return;
        }
        clearSelection();
    }

    /**
     * Hands the chosen frames and the activity's current item to AlbumDownloadActivity.
     */
    public final void startDownload(ArrayList items) {
        AlbumDownloadActivity.startWithBunch(this.activity, this.activity.getCurrentMediaInfo(), items);
    }
}
