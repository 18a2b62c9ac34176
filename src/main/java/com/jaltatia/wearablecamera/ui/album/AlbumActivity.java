/*
 * Runs the album screen, with one container that swaps between a media grid, a category list and a
 * category-filtered grid, plus a top tab bar and an edit-mode toolbar for acting on selected
 * media. Every tab and toolbar tap goes through onClick, which finds the visible grid with
 * getActiveFragment and asks it for selections, counts and sizes. Before each grid is built, its
 * filter keyword is stored in the storage module's download queue, and a repeat request for a grid
 * already visible with the same keyword is skipped. The grid fragments call setSelectedCount,
 * setLockState, ensureBusyDialog and leaveEditMode to keep the toolbars in step.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.AlbumListItem;
import com.jaltatia.wearablecamera.ui.view.ListDialog;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;

// 同相册界面，将3个fragment放入
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AlbumsActivity";

	private ImageView albumsNavigationItemBack;
	private ImageView categoryGridBack;
	private TextView editCancel;
	private TextView topPic, topFile, editSelected, categoryGridName;
	private String selectedFormat;
	private LoadingDialog loadingDialog;
	private ImageView editBtnLock, editBtnDownload, editBtnDelete;
	/**
	 * Obtained when the activity object is constructed; the three lookup helpers below query it by
	 * tag.
	 */
	private FragmentManager manager = this.getFragmentManager();
	/**
	 * The same strings are passed to replace() and to findFragmentByTag, so a fragment is found
	 * again only under the tag it was added with.
	 */
	private final String categoryFragmentTag = "categroy";
	private final String cgFragmentTag = "CG";
	private final String gridFragmentTag = "grid";

	/**
	 * Last value passed to switchTab. leaveEditMode replays it to restore the top bars, and
	 * onBackPressed treats 4 as the pushed category grid.
	 */
	private int currentTab;
	private ListDialog optionsDialog; 
	/**
	 * Set by ensureBusyDialog and cleared by leaveEditMode; while true, back leaves edit mode
	 * instead of the screen.
	 */
	private boolean editMode = false;

    private View topNavigator, editTopNavigator, editBottomNavigator, albumsNavigationItemBorder,
            categoryGridTopNavigator;

    /**
     * Guards the one-time underline sizing in onWindowFocusChanged.
     */
    private boolean layoutAdjusted;
	private DownloadManager albumManager;
	private Fragment getCategoryFragment() {
		return manager.findFragmentByTag(categoryFragmentTag);
	}
	private Fragment getCgFragment() {
		return manager.findFragmentByTag(cgFragmentTag);
	}
	private Fragment getGridFragment() {
		return manager.findFragmentByTag(gridFragmentTag);
	}
	
	/**
	 * The category-filtered grid is checked before the main grid. Returns null when neither is
	 * visible, as while the category list is shown. The casts hold because both tags are only ever
	 * given AlbumGridFragment instances.
	 */
	final AlbumGridFragment getActiveFragment() {
		if (getCgFragment() != null && getCgFragment().isVisible()) {
			return (AlbumGridFragment) getCgFragment();
		}
		if (getGridFragment() != null && getGridFragment().isVisible()) {
			return (AlbumGridFragment) getGridFragment();
		}
		return null;
	}

	// 以指定画质下载当前选中的媒体
	static void startDownload(AlbumActivity activity, int quality) {
		// Requires a visible grid; its selected media and the quality value are handed unchanged
		// to AlbumDownloadActivity.startWithQuality.
		AlbumDownloadActivity.startWithQuality(activity, activity.getActiveFragment().getSelectedInfos(), quality);
	}

	// Update the window status to full-screen or not
	private void updateFullscreen(int orientation) {
		Window window = getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		// Reading the current bit first means the window flags are changed only when the wanted
		// state differs.
		boolean isCurrentFullscreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!isCurrentFullscreen) {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			if (isCurrentFullscreen) {
				// Leaving landscape clears FULLSCREEN by editing the attributes directly, then
				// also clears LAYOUT_NO_LIMITS.
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				window.setAttributes(attrs);
				window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
	}
	
	public static void showToast(String text) {
		ToastUtils.show(text);
	}
	
    private void showGrid(String filter) {
    	// Skips rebuilding when the main grid is already visible and the queue holds the same
    	// keyword, so tapping the photo tab again does nothing.
    	if (getGridFragment() != null && getGridFragment().isVisible()
    			&& filter.equals(albumManager.getDownloadQueue().keyword)) {
				return;
		}
		// The keyword is stored before the fragment is created, so the next call's skip check
		// compares against this value.
		albumManager.getDownloadQueue().setKeyword(filter);
    	FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        AlbumGridFragment albumGridFragment = new AlbumGridFragment();
        Bundle args = new Bundle();
        args.putString("filter", filter);
        albumGridFragment.setArguments(args);
        // No back stack entry here, so switching between the two top tabs adds nothing for back to
        // pop.
        fragmentTransaction.replace(R.id.album_fragment_container, albumGridFragment, gridFragmentTag);
        fragmentTransaction.commit();
        switchTab(1);
        
        // 滑动效果
        TranslateAnimation anim = new TranslateAnimation(topFile.getLeft() - topPic.getLeft(), 0, 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(200);
		albumsNavigationItemBorder.startAnimation(anim);
    }
    
    /**
     * Always drops the reference, even when the dialog was not showing, so onBackPressed never
     * sees a stale dialog.
     */
    final void dismissOptionsDialog() {
    	if (optionsDialog != null && optionsDialog.isShowing()) {
			optionsDialog.dismiss();
		}
		optionsDialog = null;
	}
    
	/**
	 * Only toggles bars and label colours and records the tab; fragments are not touched. Tabs 1
	 * and 2 show the main bar and highlight the photo or file label, 3 hides both bars, 4 shows
	 * the category-grid title bar, and any other value only updates currentTab.
	 */
	public final void switchTab(int tab) {
		currentTab = tab;
		switch (tab) {
		case 4:
            topNavigator.setVisibility(View.GONE);
            categoryGridTopNavigator.setVisibility(View.VISIBLE);
			break;
		case 3:
            topNavigator.setVisibility(View.GONE);
            categoryGridTopNavigator.setVisibility(View.GONE);
			break;
		case 1:
            topNavigator.setVisibility(View.VISIBLE);
            categoryGridTopNavigator.setVisibility(View.GONE);
            topPic.setTextColor(getResources().getColor(R.color.text_blue));
            topFile.setTextColor(getResources().getColor(R.color.gray_dark));
			break;
		case 2:
            topNavigator.setVisibility(View.VISIBLE);
            categoryGridTopNavigator.setVisibility(View.GONE);
            topPic.setTextColor(getResources().getColor(R.color.gray_dark));
            topFile.setTextColor(getResources().getColor(R.color.text_blue));
			break;
		}
	}

	@Override
	protected final void onAfterDelegateCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		
		albumManager = getDeviceContext().getStorageModule();

		// The queue is loaded before the initial showGrid call at the end, which reads and writes
		// its keyword.
		albumManager.getDownloadQueue().load();

		albumsNavigationItemBack = (ImageView) findViewById(R.id.albums_navigation_item_back);
		editBtnDownload = (ImageView) findViewById(R.id.edit_btn_download);
		editBtnDelete = (ImageView) findViewById(R.id.edit_btn_delete);
		editBtnLock = (ImageView) findViewById(R.id.edit_btn_lock);
		// Must follow the findViewById above, and gives editBtnLock its Integer tag before any
		// click handler or setLockDisabled reads it.
		setLockState(true);
		editCancel = (TextView) findViewById(R.id.edit_cancel);
		editSelected = (TextView) findViewById(R.id.edit_selected);
		// Format string that setSelectedCount fills with non-zero counts.
		selectedFormat = getResources().getString(R.string.file_management_selected);
		topPic = (TextView) findViewById(R.id.top_pic);
		topFile = (TextView) findViewById(R.id.top_file);
		categoryGridName = (TextView) findViewById(R.id.category_grid_name);
		categoryGridName.setOnClickListener(this);
		categoryGridBack = (ImageView) findViewById(R.id.category_grid_back);

		topNavigator = (RelativeLayout) findViewById(R.id.top_navigator);
		editTopNavigator = (RelativeLayout) findViewById(R.id.edit_top_navigator);
		editBottomNavigator = (LinearLayout) findViewById(R.id.edit_bottom_navigator);
        categoryGridTopNavigator = (RelativeLayout) findViewById(R.id.category_grid_top_navigator);
		albumsNavigationItemBorder = findViewById(R.id.albums_navigation_item_border);
		// Hidden until onWindowFocusChanged has sized it to the tab label width.
		albumsNavigationItemBorder.setVisibility(View.GONE);

		editCancel.setOnClickListener(this);

		albumsNavigationItemBack.setOnClickListener(this);
		editBtnDownload.setOnClickListener(this);
		editBtnDelete.setOnClickListener(this);
		editBtnLock.setOnClickListener(this);

		topPic.setOnClickListener(this);
		topFile.setOnClickListener(this);
		categoryGridBack.setOnClickListener(this);
		
		// Opens the main grid tab as the first screen.
		showGrid("");
	}
	
	/**
	 * Same skip check and keyword handling as showGrid. This replace is added to the back stack,
	 * though, and onBackPressed passes currentTab 4 to the superclass handler.
	 */
	public final void showFilteredCg(String filter) {
    	if (getCgFragment() != null && getCgFragment().isVisible()
    			&& filter.equals(albumManager.getDownloadQueue().keyword)) {
				return;
		}
		albumManager.getDownloadQueue().setKeyword(filter);
		AlbumGridFragment albumGridFragment = new AlbumGridFragment();
		Bundle args = new Bundle();
		args.putString("filter", filter);
		albumGridFragment.setArguments(args);
		getFragmentManager().beginTransaction()
				.setCustomAnimations(1, 2, 4, 8)
				.replace(R.id.album_fragment_container, albumGridFragment, cgFragmentTag).addToBackStack(null)
				.commit();
		switchTab(4);
    }

	protected final void setSelectedCount(int count) {
		// Zero shows a fixed string; any other count fills selectedFormat, for example 3 formats
		// the string with 3.
		if (count == 0) {
			editSelected.setText(R.string.file_management_selected_none);
		} else {
			editSelected.setText(String.format(selectedFormat, count));
		}
	}

	protected final void setTitle(String title) {
		// Showing a category title always switches to the tab 4 title bar.
		switchTab(4);
		categoryGridName.setText(title);
	}

    protected final void setLockState(boolean locked) {
        // The drawable id doubles as the lock state in the view tag. The lock click handler
        // compares the tag with the locked drawable to pick downloadSelected's argument. Enabling
        // the button at the end undoes setLockDisabled.
        editBtnLock.setImageResource(locked ? R.drawable.btn_album_lock_black
                : R.drawable.btn_album_unlock);
        editBtnLock.setTag((locked ? R.drawable.btn_album_lock_black
                : R.drawable.btn_album_unlock));
        setLockEnabled(true);
    }

	protected final void setLockEnabled(boolean enabled) {
		editBtnLock.setEnabled(enabled);
	}

	
	
	@Override
	protected final void onStarted() {
		super.onStarted();
		// Applies fullscreen from the current orientation each time the screen starts.
		updateFullscreen(getResources().getConfiguration().orientation);
	}

	
	@Override
	protected final void onStopped() {
		super.onStopped();
		// Passing portrait clears any fullscreen flags while the activity is stopped.
		updateFullscreen(Configuration.ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected final void onDestroyed() {
		//应用内统一停止下载服务
		albumManager.getMediaDb().stop();
		// The media database stop runs on every destroy, while the download queue is reset only
		// when the activity is actually finishing.
		if (isFinishing()) {
			albumManager.getDownloadQueue().reset();
		}
		albumManager = null;
		hideLoading();
		dismissOptionsDialog();
	}
	
	
	@Override
	protected final void onDeviceDisconnected() {
		super.onDeviceDisconnected();
		dismissOptionsDialog();
		hideLoading();
	}

	
	@Override
	public void onBackPressed() {
		// Checked in order: edit mode, then the filtered category grid (tab 4), then an open
		// options dialog, and only then leave the screen with the slide-right animation.
		if (editMode) {
            if (getActiveFragment() != null) {
                getActiveFragment().exitEditMode();
            }
		} else if (currentTab == 4) {
			super.onBackPressed();
		} else if (optionsDialog != null && optionsDialog.isShowing()) {
		    dismissOptionsDialog();
        } else {
            finish();
            this.overridePendingTransition(R.anim.activity_slide_right_enter,
                    R.anim.activity_slide_right_exit);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_pic:
			showGrid("");
			break;
		case R.id.top_file:
			// A tap on the file tab is ignored while the category list is already showing.
			if (getCategoryFragment() != null && getCategoryFragment().isVisible()) {
				return;
			}
			FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
            AlbumCategoryFragment albumCategoryFragment = new AlbumCategoryFragment();
            fragmentTransaction.replace(R.id.album_fragment_container, albumCategoryFragment, categoryFragmentTag);
            fragmentTransaction.commit();
            switchTab(2);
            // 滑动效果
	        TranslateAnimation anim = new TranslateAnimation(0, topFile.getLeft() - topPic.getLeft(), 0, 0);
			anim.setFillAfter(true);
			anim.setDuration(200);
			albumsNavigationItemBorder.startAnimation(anim);
			break;
		case R.id.category_grid_back:
		case R.id.category_grid_name:
			onBackPressed();
			break;
		case R.id.albums_navigation_item_back:
			finish();
			this.overridePendingTransition(R.anim.activity_slide_right_enter,
					R.anim.activity_slide_right_exit);
			break;
		case R.id.edit_cancel:
			getActiveFragment().exitEditMode();
			break;
		case R.id.edit_btn_lock:
			// Passes true while the tag still holds the locked drawable, as after
			// setLockState(true).
			getActiveFragment().downloadSelected((Integer) editBtnLock.getTag() == R.drawable.btn_album_lock_black);
			break;
		case R.id.edit_btn_download:
			// With nothing selected, only a warning is logged and no dialog opens.
			if (getActiveFragment().getSelectedCount() == 0) {
				Logger.warn(TAG, "No item to download");
				return;
			}
			// Closes any earlier dialog before optionsDialog is replaced.
			dismissOptionsDialog();
			final ArrayList<AlbumListItem> items = new ArrayList<>();
			// When the grid's item count equals its selection count, a heading and one option
			// sized by getTotalSize are built. Otherwise there is a high-quality option sized by
			// getTotalSize with last argument 1 and a low-quality one sized by getOtherSize with
			// last argument 0.
			if (getActiveFragment().getCount() == getActiveFragment().getSelectedCount()) {
				String text = getString(R.string.download_image);
				items.add(new AlbumListItem(0, text));
				text = String.format(getString(R.string.download_option_start),
	                        Formatter.formatFileSize(this, getActiveFragment().getTotalSize()));
				items.add(new AlbumListItem(2, text, 1));
			} else {
				String text = getString(R.string.download_video);
				items.add(new AlbumListItem(0, text));
				text = String.format(getString(R.string.download_high_quality),
					Formatter.formatFileSize(this, getActiveFragment().getTotalSize()));
				items.add(new AlbumListItem(2, text, 1));	// 高清
				text = String.format(getString(R.string.download_low_quality), 
					Formatter.formatFileSize(this, getActiveFragment().getOtherSize()));
				items.add(new AlbumListItem(2, text, 0));			// 普清
			}
			optionsDialog = new ListDialog(this, items);
			// The click listener receives the same list the dialog displays.
			optionsDialog.setOnItemClickListener(new AlbumItemClickListener(this, items)).show();
			break;
			
		case R.id.edit_btn_delete:
			if (getActiveFragment().getSelectedCount() == 0) {
				Logger.warn(TAG, "No item to delete");
				return;
			}
			dismissOptionsDialog();
			final ArrayList<AlbumListItem> deleteItems = new ArrayList<>();
			if (getActiveFragment().isAllSelected()) {		// 所选媒体均未加锁
				String text = getString(R.string.delete_confirm_ask);
				deleteItems.add(new AlbumListItem(0, text));
				text = String.format(getString(R.string.delete_option_simple),
						getActiveFragment().getSelectedCount());
				deleteItems.add(new AlbumListItem(1, text, getActiveFragment().getSelectedItems()));
				text = getString(R.string.file_management_select_cancel);
				deleteItems.add(new AlbumListItem(2, text));
			} else {		// 含有加锁媒体
				String text = getString(R.string.delete_confirm_ask_with_locked);
				deleteItems.add(new AlbumListItem(0, text));
				text = String.format(getString(R.string.delete_option_all),
						getActiveFragment().getSelectedCount());
				deleteItems.add(new AlbumListItem(1, text, getActiveFragment().getSelectedItems()));
				// The partial option is added only when there are local items. With 5 selected and
				// 2 local, the options cover 5, then 2, then cancel.
				if (getActiveFragment().getLocalItems().size() > 0) {
					text = String.format(getString(R.string.delete_option_partial),
							getActiveFragment().getLocalItems().size());
					deleteItems.add(new AlbumListItem(1, text, getActiveFragment().getLocalItems()));
				}
				text = getString(R.string.file_management_select_cancel);
				deleteItems.add(new AlbumListItem(2, text));
			}
			optionsDialog = new ListDialog(this, deleteItems);
			optionsDialog.setOnItemClickListener(new DeleteOptionClickListener(this, deleteItems)).show();
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies fullscreen whenever the orientation changes.
		updateFullscreen(newConfig.orientation);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 首次获得焦点时按标签宽度设置下划线
        if (!layoutAdjusted) {
            ViewGroup.LayoutParams params = albumsNavigationItemBorder.getLayoutParams();
            // Label width is read here because views have no width before layout, and first focus
            // comes after it.
            params.width = topPic.getWidth();
            albumsNavigationItemBorder.setLayoutParams(params);
            albumsNavigationItemBorder.setVisibility(View.VISIBLE);
            layoutAdjusted = true;
        }
	}
	
	
	@Override
	public final void onSessionInvalid() {
		super.onSessionInvalid();
		dismissOptionsDialog();
		hideLoading();
	}
	
	/**
	 * Enters edit mode: shows the edit bars and hides both top bars, and leaveEditMode undoes it.
	 */
	protected final void ensureBusyDialog() {
		editMode = true;
		editTopNavigator.setVisibility(View.VISIBLE);
		topNavigator.setVisibility(View.GONE);
		categoryGridTopNavigator.setVisibility(View.GONE);
		editBottomNavigator.setVisibility(View.VISIBLE);
	}

	protected final void leaveEditMode() {
		editMode = false;
		topNavigator.setVisibility(View.VISIBLE);
		editTopNavigator.setVisibility(View.GONE);
		editBottomNavigator.setVisibility(View.GONE);
		// topNavigator was just made visible for every tab; replaying switchTab hides it again for
		// tabs 3 and 4.
		switchTab(currentTab);
	}
	
	protected final void showLoading() {
		// Closes the options dialog first. The loading dialog is created once and reused, and show
		// is skipped if it is already up.
		dismissOptionsDialog();
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	
	// 把加锁键灰掉，只能删除
	protected final void setLockDisabled() {
		// Maps the current tag to its greyed-out drawable and stores that as the new tag, so the
		// disabled look matches the last lock state.
		if (editBtnLock.getTag().equals(R.drawable.btn_album_lock_black)) {
			editBtnLock.setImageResource(R.drawable.btn_album_disable_lock);
			editBtnLock.setTag(R.drawable.btn_album_disable_lock);
		} else {
			editBtnLock.setImageResource(R.drawable.btn_album_disable_unlock);
			editBtnLock.setTag(R.drawable.btn_album_disable_unlock);
		}
		setLockEnabled(false);
	}

	protected final int getBottomNavigatorHeight() {
		// Returns the height declared in the layout params, not a measured height.
		return editBottomNavigator.getLayoutParams().height;
	}
}
