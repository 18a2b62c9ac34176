/*
 * Shows the camera's media list as a sticky-header grid grouped by date key, with a multi-select
 * edit mode whose selection feeds lock, remove and export batches on the download queue.
 * onCreateView registers an AlbumEventDispatcher with the queue, onActivityCreated builds the grid
 * and starts the first refresh, and queue events return through the dispatcher, which calls
 * rebuildItems, onDeleteResult and exitEditMode. The selection is held in selectedItems, in
 * localItems (its unlocked subset) and in the running totals count, totalSize and otherSize, which
 * addItem, onItemClick and resetSelection keep in step.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.Flags;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.download.MediaStoreListener;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.OnLoadListener;
import com.jaltatia.wearablecamera.ui.view.OnRefreshListener;
import com.jaltatia.wearablecamera.ui.view.RefreshGridView;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumGridFragment extends Fragment implements AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, OnLoadListener, OnRefreshListener {
  /**
   * setupGrid indexes this array with the position of the filter in
   * AlbumCategoryFragment.categoryTypes, so the two arrays must stay in the same order.
   */
  private static final int[] emptyLayouts = new int[] {
    R.layout.item_albums_grid_empty_picture,
    R.layout.item_albums_grid_empty_video,
    R.layout.item_albums_grid_empty_burst,
    R.layout.item_albums_grid_empty_elapsed,
    R.layout.item_albums_grid_empty_loop };

  final String tag = AlbumGridFragment.class.getSimpleName();
  /**
   * MediaInfo objects from the download queue; rebuildItems turns them into one AlbumItem each, in
   * the same order, in items.
   */
  ArrayList mediaList;
  List items;
  private ArrayList selectedItems; // items to operate
  private ArrayList localItems; // unlocked items of selected items
  private int count; // number of picture-like media in the selection
  private long totalSize; // byte size in total of the selection
  private long otherSize; // sizes of pictures plus screen sizes of the other media in the selection
  RefreshGridView gridView;
  AlbumGridAdapter adapter;
  DownloadManager camera;

  private View rootView;
  private MediaStoreListener listener;
  private String filter;
  AlbumActivity activity;

  public int numColumns;
  private boolean editing = false;
  /**
   * 0 idle, 1 pull refresh, 2 bottom load, 3 initial load; the dispatcher reads it to finish the
   * right indicator and sets it back to 0 when the list arrives.
   */
  int pendingAction = 0;

  /**
   * Full display height in pixels, taken from the default display's size.
   */
  private static int getScreenHeight(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.y;
  }

  /**
   * Gives each distinct dateKey a header id in order of first appearance, so date keys A, A, B, A
   * get ids 0, 0, 1, 0. The old selection is indexed by file name before resetSelection clears it,
   * because the new AlbumItem objects are new instances; matching items are selected again through
   * addItem.
   */
  final void rebuildItems() {
    Map catId2Header = new HashMap();
    Map name2Item = new HashMap();
    for (AlbumItem item : (ArrayList<AlbumItem>) selectedItems) {
      name2Item.put(item.fileName, item);
    }
    items.clear();
    resetSelection();

    for (MediaInfo mediaInfo : (ArrayList<MediaInfo>) mediaList) {
      AlbumItem item = new AlbumItem(mediaInfo);
      String catId = item.dateKey;
      if (!catId2Header.containsKey(catId)) {
        item.headerId = catId2Header.size();
        catId2Header.put(catId, item.headerId);
      } else {
        item.headerId = (Integer) catId2Header.get(catId);
      }
      // keep selection
      if (name2Item.containsKey(item.fileName)) {
        addItem(item);
        item.selected = true;
      }
      items.add(item);
    }
  }
  /**
   * Pictures and bursts add 1 to count and their size to otherSize and totalSize; other media add
   * screenSize to otherSize and size to totalSize. Example: a 3 MB image plus a video of size 50
   * MB and screenSize 5 MB gives count 1, otherSize 8 MB, totalSize 53 MB. It does not set
   * item.selected; callers do.
   */
  private void addItem(AlbumItem item) {
    selectedItems.add(item);
    if (!item.media.locked) {
      localItems.add(item);
    }
    updateActionBar();

    if (item.media.isBurst() || item.media.isImage()) {
      count += 1;
      otherSize += item.media.size;
      totalSize += item.media.size;
    } else {
      otherSize += item.media.screenSize;
      totalSize += item.media.size;
    }
    if (editing) {
      activity.setSelectedCount(getSelectedCount());
    }
  }

  /**
   * Calls setLockState(false) when every selected item is locked, setLockState(true) when none is,
   * setLockDisabled for a mix, and setLockEnabled(false) when nothing is selected.
   */
  private void updateActionBar() {
    boolean anySelection = selectedItems.size() != 0;
    if (anySelection) {
      boolean anyUnlocked = localItems.size() == 0;
      if (anyUnlocked) {
        activity.setLockState(false);
      } else {
        boolean allSelected = isAllSelected();
        if (allSelected) {
          activity.setLockState(true);
        } else {
          activity.setLockDisabled();
        }
      }
    } else {
      activity.setLockEnabled(false);
    }
  }

  /** resets related values for the selection of operating items */
  private void resetSelection() {
    selectedItems.clear();
    localItems.clear();
    count = 0;
    totalSize = 0L;
    otherSize = 0L;

    if (editing) {
      activity.setSelectedCount(getSelectedCount());
    }
  }

  /**
   * Also called by onDeleteResult; pendingAction 1 makes the dispatcher end the pull indicator and
   * shift the grid to keep the shown rows in place.
   */
  private void loadMediaList() {
    activity.registerEventBus();
    pendingAction = 1;
    camera.getDownloadQueue().refresh();
  }

  /**
   * Finds and wires the grid only on the first call. Every call resizes it and derives the column
   * count and thumb size from the current orientation and display width, so onConfigurationChanged
   * can call it again. The adapter is created once; later calls only pass it the new thumb size.
   */
  private void setupGrid() {
    if (gridView == null) {
      gridView = (RefreshGridView) rootView.findViewById(R.id.gallary_imagine_gridview);
      gridView.setOnRefreshListener(this);
      gridView.setOnLoadListener(this);
      ((StickyGridHeadersGridView) gridView.getContentView()).setOnItemClickListener(this);
      ((StickyGridHeadersGridView) gridView.getContentView()).setOnItemLongClickListener(this);
      gridView.setCamImageLoader(camera.getMediaDb());
      ((StickyGridHeadersGridView) gridView.getContentView()).setScrollY(0);
    }
    if (editing) {
      // In edit mode the grid is shortened by the bottom navigator's height.
      gridView.setRefreshGridViewHeight(getScreenHeight(activity) - activity.getBottomNavigatorHeight());
    } else {
      gridView.setRefreshGridViewHeight(getScreenHeight(activity));
    }

    boolean portrait = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;
    int dividerSize = CommonUtils.dpToPx(1);
    int numColumns = portrait ? 4 : 7;
    Point ds = new Point();
    activity.getWindowManager().getDefaultDisplay().getSize(ds);
    // With a 1080 px display, no padding and 3 px dividers, a portrait grid gets (1080 - 3*3)/4 =
    // 267 px thumbs; integer division drops the remainder.
    int containerWidth = ds.x - rootView.getPaddingLeft() - rootView.getPaddingRight();
    this.numColumns = numColumns;
    ((StickyGridHeadersGridView) gridView.getContentView()).setNumColumns(numColumns);
    ((StickyGridHeadersGridView) gridView.getContentView()).setHorizontalSpacing(dividerSize);
    ((StickyGridHeadersGridView) gridView.getContentView()).setVerticalSpacing(dividerSize);
    ((StickyGridHeadersGridView) gridView.getContentView()).setPadding(0, 0, -dividerSize, 0);


    // thumbs and dividers of one row fill the container width
    int thumbSize = (containerWidth - dividerSize * (numColumns - 1)) / numColumns;

    if (adapter == null) {
      adapter = new AlbumGridAdapter(getActivity(), camera.getMediaDb(), items, thumbSize);
      // A filter that is not in categoryTypes leaves the empty view unset.
      if (filter != null && !filter.isEmpty()) {
        for (int i = 0; i < AlbumCategoryFragment.categoryTypes.length; i++) {
          if (AlbumCategoryFragment.categoryTypes[i].equals(filter)) {
            gridView.setEmptyView(emptyLayouts[i]);
            break;
          }
        }
      } else {
        gridView.setEmptyView(emptyLayouts[0]);
      }
      ((StickyGridHeadersGridView) gridView.getContentView()).setAdapter(adapter);
      gridView.setStickyHeaders(true);
    } else {
      adapter.setThumbSize(thumbSize);
    }

  }

  /** returns a list of MediaInfo which is currently selected */
  public final ArrayList getSelectedInfos() {
    ArrayList selectedItems = this.selectedItems;
    ArrayList result = new ArrayList();
    for (AlbumItem item : (ArrayList<AlbumItem>) selectedItems) {
      result.add(item.media);
    }
    return result;
  }

  /** returns a list of selected AlbumItem */
  public final ArrayList getSelectedItems() {
    // Returns the fragment's own list, so changes made by a caller alter the selection.
    return selectedItems;
  }

  public final ArrayList getLocalItems() {
    return localItems;
  }

  /**
   * True when every selected item is unlocked, since localItems is the unlocked subset; also true
   * when nothing is selected.
   */
  public final boolean isAllSelected() {
    return localItems.size() == selectedItems.size();
  }

  /**
   * selectedItems is null until onActivityCreated creates it.
   */
  public final int getSelectedCount() {
    return selectedItems == null ? 0 : selectedItems.size();
  }

  /**
   * Number of selected pictures and bursts, as counted by addItem.
   */
  public final int getCount() {
    return count;
  }

  public final long getTotalSize() {
    return totalSize;
  }

  public final long getOtherSize() {
    return otherSize;
  }

  /**
   * Does nothing while the fragment is not visible, so the editing flag and selection stay as they
   * are. Otherwise it brings back refresh, load and the full grid height, clears every item's
   * selected flag and the selection state, and redraws.
   */
  public final void exitEditMode() {
    if (!isVisible()) {
      return;
    }

    activity.leaveEditMode();
    editing = false;
    gridView.setRefreshable(true);
    gridView.setLoadable(true);
    gridView.setRefreshGridViewHeight(getScreenHeight(activity));

    for (AlbumItem item : (List<AlbumItem>) items) {
      item.selected = false;
    }
    resetSelection();
    adapter.notifyDataSetChanged();
  }

  public final void lockItems(ArrayList items) {
    // Deletes the items. An empty list ends edit mode instead of sending a request. Keys are media
    // URIs, so items sharing a URI are sent once.
    if (items.size() == 0) {
      exitEditMode();
      return;
    }
    HashMap mediaInfos = new HashMap();
    for (AlbumItem item : (ArrayList<AlbumItem>) items) {
      mediaInfos.put(item.media.uri, item.media);
    }
    // The event bus stays registered until the result event, where the dispatcher or
    // onDeleteResult unregisters it.
    activity.registerEventBus();
    camera.getDownloadQueue().startRemoveBatch(mediaInfos);
  }

  public final void unlockItems(ArrayList items) {
    // Unlocks the locked items, then deletes them all.
    if (items.size() == 0) {
      exitEditMode();
      return;
    }
    HashMap mediaInfos = new HashMap();
    for (AlbumItem item : (ArrayList<AlbumItem>) items) {
      mediaInfos.put(item.media.uri, item.media);
    }
    activity.registerEventBus();
    camera.getDownloadQueue().startExportBatch(mediaInfos);
  }

  /**
   * Locks the selection when latest is true and unlocks it when false.
   */
  public final void downloadSelected(boolean latest) {
    // Takes the whole selection, while lockItems and unlockItems take a list from the caller; an
    // empty selection only ends edit mode.
    int size = selectedItems.size();
    if (size == 0) {
      exitEditMode();
      return;
    }
    HashMap mediaInfos = new HashMap();
    for (AlbumItem item : (ArrayList<AlbumItem>) selectedItems) {
      MediaInfo mediaInfo = item.media;
      mediaInfos.put(mediaInfo.uri, mediaInfo);
    }

    activity.registerEventBus();
    camera.getDownloadQueue().startLockBatch(latest, mediaInfos);
  }

  @Override
  public final void onRefresh() {
    loadMediaList();
  }

  @Override
  public final void onLoad() {
    activity.registerEventBus();
    pendingAction = 2;
    camera.getDownloadQueue().cancel();
    camera.getDownloadQueue().refresh();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    selectedItems = new ArrayList();
    localItems = new ArrayList();
    count = 0;
    totalSize = 0L;
    otherSize = 0L;
    items = new ArrayList();

    setupGrid();

    activity.registerEventBus();
    activity.showLoading();
    pendingAction = 3;
    camera.getDownloadQueue().refresh();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The position is read before setupGrid changes the column count, then restored as the
    // grid's selection.
    int firstVisibleItem = ((StickyGridHeadersGridView) gridView.getContentView())
        .getLastVisiblePosition();
    setupGrid();
    gridView.setGridSelectionWithHeader(firstVisibleItem);
  }

  @Override
  public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
    if (animator == null) {
      animator = super.onCreateAnimator(transit, enter, nextAnim);
    }
    return animator;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_albums_gridview, container, false);
    Bundle bundle = getArguments();
    if (bundle != null) {
      filter = bundle.getString("filter");
    }
    activity = (AlbumActivity) getActivity();
    camera = activity.getDeviceContext().getStorageModule();
    // mediaList is the list handed back by addListener; the dispatcher clears it in place on event 5.
    camera.getDownloadQueue().cancel();
    listener = new AlbumEventDispatcher(this, (byte)0);
    mediaList = camera.getDownloadQueue().addListener(listener);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Undoes the registrations made in onCreateView; any later call through camera would throw
    // NullPointerException.
    activity.unregisterEventBus();
    camera.getDownloadQueue().removeListener(listener);
    camera = null;
    super.onDestroyView();
  }

  /**
   * Handles events 4 and 11. A result for which Flags.hasLowBits is true shows the control error
   * and leaves edit mode without reloading. Otherwise 0 means all deleted and any other value a
   * partial failure; both leave edit mode, reread and rebuild the list, and reload from the camera
   * when the grid is at the top or the list is now empty.
   */
  final void onDeleteResult(int result) {
    Logger.flush();
    boolean refresh = false;

    activity.hideLoading();
    activity.unregisterEventBus();

    if (Flags.hasLowBits(result)) {
      ToastUtils.show(camera.getDeviceContext().getFormattedString(getActivity(), R.string.err_control_camera));
      exitEditMode();
    } else {
      if (result == 0) { // all success
        ToastUtils.showResId(R.string.delete_sure);
      } else { // partial failed
        ToastUtils.showResId(R.string.delete_patial_failed);
      }
      exitEditMode();
      refresh = true;
      // When the fragment is visible, exitEditMode has just cleared the selection, so rebuildItems
      // restores none.
      mediaList = camera.getDownloadQueue().getMediaList();
      rebuildItems();
      adapter.notifyDataSetChanged();
    }

    if (refresh && (gridView.isAtTop() || mediaList.size() == 0)) {
      loadMediaList();
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    if (pendingAction == 2) {
      Logger.flush();
      return;
    }
    if (!editing) {
      Activity activity = getActivity();
      Intent intent = new Intent(activity, AlbumPageActivity.class);
      intent.putExtra("img_position", position);
      startActivityForResult(intent, 0);
      activity.overridePendingTransition(R.anim.activity_slide_left_enter,
          R.anim.activity_slide_left_exit);
    } else {
      AlbumItem item = (AlbumItem) items.get(position);
      item.selected = !item.selected;
      // Membership is read from selectedItems, not from item.selected, which was flipped on the
      // line before.
      boolean selected = selectedItems.indexOf(item) >= 0;
      if (selected) { // was selected
        selectedItems.remove(item);
        if (!item.media.locked) {
          localItems.remove(item);
        }
        // Undoes addItem's totals: removing a video of size 50 and screenSize 5 subtracts 5 from
        // otherSize and 50 from totalSize.
        if (item.media.isBurst() || item.media.isImage()) {
          count -= 1;
          otherSize -= item.media.size;
          totalSize -= item.media.size;
        } else {
          otherSize -= item.media.screenSize;
          totalSize -= item.media.size;
        }
        updateActionBar();
        if (editing) {
          activity.setSelectedCount(getSelectedCount());
        }
      } else { // was not selected
        addItem(item);
      }
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    if (editing) {
      return false;
    }

    if (pendingAction == 2) {
      Logger.flush();
      return false;
    }

    AlbumItem item = (AlbumItem) items.get(position);
    if (isVisible()) {
      resetSelection();
      editing = true;
      activity.ensureBusyDialog();
      gridView.setRefreshable(false);
      gridView.setLoadable(false);
      gridView.setRefreshGridViewHeight(getScreenHeight(activity) - activity.getBottomNavigatorHeight());
    }
    // select this one
    item.selected = true;
    adapter.notifyDataSetChanged();
    addItem(item);
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws the grid cells each time the fragment resumes.
    adapter.notifyDataSetChanged();
  }
}
