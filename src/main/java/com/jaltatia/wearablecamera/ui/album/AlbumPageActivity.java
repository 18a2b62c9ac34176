/*
 * Shows one album item full-screen. The image pager fragment is the base, and a burst-list or
 * video fragment is stacked above it on the back stack. Toolbar and bottom-bar taps reach onClick,
 * which calls the AlbumActionListener methods. These forward to whichever fragment, found by tag,
 * is visible, checking the image pager first, then burst, then video. An info panel opens and
 * closes by animating its height between zero and a height measured once on first window focus.
 * While the current item's create time is not valid, a handler re-checks every second until
 * showInfo can fill the panel. Top and bottom bars slide by translationY, and the bottom bar is
 * only moved in portrait.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.TaskChangedEvent;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.MediaStoreManager;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AlbumActionListener itself so that taps on its own buttons and calls from other code
 * both go through the same tag-based dispatch to the visible fragment.
 */
public class AlbumPageActivity extends BaseActivity implements View.OnClickListener, AlbumActionListener {
    private static final String LOG_TAG = "AlbumsPageActivity";
    private static final String BURST_LIST = "burst_list";
    private static final String VIDEO_URI = "video_uri";
    private static final String VIDEO_DURATION = "video_duration";
    private static final String ENABLE_AUDIO_FLAG = "enable_audio_flag";
    private static final String CURRENT_IDX = "curr_idx";
    /**
     * Duration in milliseconds for both bar slide animations in setBottomNavShown and
     * setTopBarShown.
     */
    private static int animDuration = 200;
    /**
     * These values equal Configuration.ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2), so
     * onConfigurationChanged can pass newConfig.orientation straight into updateFullscreen.
     */
    private static final int PORTRAIT = 1;
    private static final int LANDSCAPE = 2;
    private RelativeLayout navigationBar;
    private LinearLayout bottomNavigator;
    private LoadingDialog loadingDialog;
    private Activity hostActivity;
    private ImageView backButton;
    private ImageView topDeleteButton;
    private ImageView topDownloadButton;
    private TextView infoButton;
    private ImageView bottomLockButton;
    private ImageView bottomDownloadButton;
    private ImageView bottomDeleteButton;
    private ImageView topLockButton;
    private TextView nameLabel;
    private TextView nameText;
    private TextView sizeText;
    private TextView timeText;
    private TextView titleText;
    private TextView editTitleText;
    private TextView selectedNumText;
    private MediaInfo currentMediaInfo;
    /**
     * Stays -1 until openMediaAt accepts a position in range; the value is written to the saved
     * state and read back on recreation.
     */
    private int currentIndex =-1;
    /**
     * Both heights are Integer.MAX_VALUE until onWindowFocusChanged measures the bars, so a bar
     * hidden before then is translated by this huge value rather than by its own height.
     */
    private int navBarHeight =Integer.MAX_VALUE;
    private int bottomNavHeight =Integer.MAX_VALUE;
    /**
     * These flags record the last requested state; the show/hide setters compare against them and
     * skip any call that would not change anything.
     */
    private boolean topBarShown =true;
    private boolean bottomNavShown =true;
    private boolean infoVisible;
    private Handler handler;
    /**
     * A single Runnable instance, so removeCallbacks in cancelRefresh matches every post made by
     * scheduleRefresh.
     */
    private Runnable refreshTask =new InfoRefreshTask(this);
    /**
     * Package-visible because InfoHeightAnimListener writes this layout's height on each animation
     * frame.
     */
    LinearLayout infoLayout;
    private FragmentManager fragmentManager;
    private PanelListener panelListener;
    private MediaStoreManager mediaListManager;
    /**
     * Natural height of the info panel, measured once; layoutMeasured keeps onWindowFocusChanged
     * from measuring again after the panel has been collapsed to zero.
     */
    private int infoLayoutHeight;
    private boolean layoutMeasured;

    /**
     * Posts the refresh task one second later; together with InfoRefreshTask this forms a loop
     * that re-checks each second. Before onAfterDelegateCreate creates the handler, the call does
     * nothing.
     */
    final void scheduleRefresh() {
        if (this.handler != null) {
            this.handler.postDelayed(this.refreshTask, 1000);
        }
    }

    /**
     * Stops the one-second loop; called when the panel closes, on pause and on device disconnect.
     */
    private void cancelRefresh() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.refreshTask);
        }
    }

    /**
     * Each lookup returns null when no fragment with that tag has been added.
     */
    private Fragment getVideoFragment() {
        return this.fragmentManager.findFragmentByTag(AlbumVideoFragment.TAG);
    }

    private Fragment getBurstFragment() {
        return this.fragmentManager.findFragmentByTag(AlbumPageBurstFragment.TAG);
    }

    private Fragment getImageFragment() {
        return this.fragmentManager.findFragmentByTag(AlbumViewPagerFragment.TAG);
    }

    // Hides the status bar in landscape and restores it otherwise.
    private void updateFullscreen(int orientation) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Non-zero only when the window currently has FLAG_FULLSCREEN set.
        int isFullscreen = params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (orientation == LANDSCAPE) {
            // Sets the flag only if it is missing, so repeated calls in landscape do not touch the
            // window again.
            if (isFullscreen == 0) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else if (isFullscreen != 0) {
            // Clears the bit in the attributes and writes them back, and also clears
            // FLAG_LAYOUT_NO_LIMITS; nothing happens if the window was not fullscreen.
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Fills the panel with loading placeholders, but only when the item's uri compares equal to
     * the current item's uri.
     */
    private void showLoadingInfo(MediaInfo mediaInfo) {
        if (mediaInfo.uri.compareTo(currentMediaInfo.uri) == 0) {
            nameLabel.setText(R.string.albums_label_name);
            nameText.setText(getResources().getString(R.string.albums_info_loading_text));
            timeText.setText(getResources().getString(R.string.albums_info_loading_text));
            sizeText.setText(getResources().getString(R.string.albums_info_loading_text));
        }
    }

    final void showInfo(MediaInfo mediaInfo) {
        // The uri guard stops a late refresh for an item that is no longer shown from overwriting
        // the panel.
        if (mediaInfo.uri.compareTo(currentMediaInfo.uri) == 0) {
            String title;
            // For typeFlags 16384 the name row shows the count followed by the burst-count string,
            // under the number label; every other type shows its display name under the name
            // label.
            if (mediaInfo.typeFlags == 16384) {
                title = mediaInfo.count + getString(R.string.albums_label_burst_count);
                nameLabel.setText(R.string.albums_label_num);
            } else {
                title = mediaInfo.getDisplayName();
                nameLabel.setText(R.string.albums_label_name);
            }
            nameText.setText(title);
            timeText.setText(mediaInfo.takenTime);
            long size = mediaInfo.size;
            // A negative size is read as an unsigned 32-bit value; for example -2147483648 masked
            // with 4294967295 becomes 2147483648 before formatting.
            String sizeStr = Formatter.formatFileSize(hostActivity, size < 0 ? size & 4294967295L : size);
            String fps = "  ";
            // Only these three type values add the frame rate. For example, resolution 1920x1080
            // at 30 reads "1920x1080  30P  " followed by the size; other types get two spaces
            // between resolution and size.
            if (mediaInfo.typeFlags == 8192 || mediaInfo.typeFlags == 65536 || mediaInfo.typeFlags == 32768) {
                fps = "  " + mediaInfo.frameRate + "P  ";
            }
            sizeText.setText(mediaInfo.resolution + fps + sizeStr);
        }
    }

    /**
     * Hides the info and lock buttons. In portrait, download and delete go on the bottom bar and
     * the bar is shown; in landscape they move to the top bar.
     */
    public final void showGalleryControls() {
        infoButton.setVisibility(View.GONE);
        topLockButton.setVisibility(View.GONE);
        bottomLockButton.setVisibility(View.GONE);
        if (CommonUtils.isPortrait(this)) {
            bottomDownloadButton.setVisibility(View.VISIBLE);
            bottomDeleteButton.setVisibility(View.VISIBLE);
            topDeleteButton.setVisibility(View.GONE);
            topDownloadButton.setVisibility(View.GONE);
            setBottomNavVisible(true);
        } else {
            bottomDownloadButton.setVisibility(View.GONE);
            bottomDeleteButton.setVisibility(View.GONE);
            topDeleteButton.setVisibility(View.VISIBLE);
            topDownloadButton.setVisibility(View.VISIBLE);
            setBottomNavVisible(false);
        }
        backButton.setImageResource(R.drawable.btn_all_back_black);
    }

    /**
     * Switches the top bar to the video look: white title and back icon on the video panel
     * background, with the info button hidden but still taking space.
     */
    public final void showVideoControls() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.white));
        infoButton.setTextColor(getResources().getColor(R.color.black));
        infoButton.setVisibility(View.INVISIBLE);
        navigationBar.setBackgroundResource(R.color.bg_album_video_control_pannel);
        backButton.setImageResource(R.drawable.btn_all_back_white);
    }

    /**
     * Creates the dialog lazily and shows it only if it is not already showing, so repeated calls
     * leave one dialog up.
     */
    public final void showLoadingDialog() {
        CommonUtils.setOrientationFromRotation(this);
        if (loadingDialog == null) {
            Logger.flush();
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Pairs with showLoadingDialog: it dismisses the dialog if shown, resets orientation through
     * CommonUtils.setPortrait, and drops the instance so the next show builds a fresh one.
     */
    public final void hideLoadingDialog() {
        CommonUtils.setPortrait(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public final void onDownloadClick() {
        // Forwards to the first visible fragment in the order image, burst, video; if none is
        // visible, the tap is dropped.
        if (getImageFragment() != null && getImageFragment().isVisible()) {
            ((AlbumActionListener) getImageFragment()).onDownloadClick();
        } else if (getBurstFragment() != null && getBurstFragment().isVisible()) {
            ((AlbumActionListener) getBurstFragment()).onDownloadClick();
        } else if (getVideoFragment() != null && getVideoFragment().isVisible()) {
            ((AlbumActionListener) getVideoFragment()).onDownloadClick();
        }
    }

    public final void showTitleBar() {
        selectedNumText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        editTitleText.setVisibility(View.GONE);
    }

    /**
     * Builds a one-entry map keyed by the current item's uri and starts a lock batch. The flag
     * passed is true when the bottom lock button's tag is btn_album_lock_black, which
     * updateLockIcons sets for an unlocked item. The tag must hold an Integer, which
     * onAfterDelegateCreate guarantees from the start. Nothing happens when there is no current
     * item.
     */
    public final void toggleLock() {
        HashMap selectedMap =new HashMap<>();
        MediaInfo currentItem =currentMediaInfo;
        if (currentItem != null) {
            CommonUtils.setOrientationFromRotation(this);
            selectedMap.put(currentItem.uri, currentItem);
            mediaListManager.startLockBatch(((Integer) bottomLockButton.getTag()).intValue() == R.drawable.btn_album_lock_black, selectedMap);
        }
    }

    /**
     * Opening goes through setInfoVisible, so a toggle while the top bar is hidden leaves the
     * panel closed.
     */
    public final void toggleInfo() {
        if (this.infoVisible) {
            setInfoVisible(false);
        } else {
            setInfoVisible(true);
        }
    }

    /**
     * These read the live view heights, unlike navBarHeight and bottomNavHeight, which are cached
     * once.
     */
    public final int getNavBarHeight() {
        return this.navigationBar.getHeight();
    }

    public final int getBottomNavHeight() {
        return this.bottomNavigator.getHeight();
    }

    @Override
    public final void onDeleteClick() {
        // Delete only reaches the image pager or burst fragment; with only the video fragment
        // visible, the tap does nothing.
        if (getImageFragment() != null && getImageFragment().isVisible()) {
            ((AlbumActionListener) getImageFragment()).onDeleteClick();
        } else if (getBurstFragment() != null && getBurstFragment().isVisible()) {
            ((AlbumActionListener) getBurstFragment()).onDeleteClick();
        }
    }

    @Override
    public final void onInfoClick() {
        if (getImageFragment() != null && getImageFragment().isVisible()) {
            ((AlbumActionListener) getImageFragment()).onInfoClick();
        } else if (getBurstFragment() != null && getBurstFragment().isVisible()) {
            ((AlbumActionListener) getBurstFragment()).onInfoClick();
        } else if (getVideoFragment() != null && getVideoFragment().isVisible()) {
            ((AlbumActionListener) getVideoFragment()).onInfoClick();
        }
    }

    /**
     * In portrait the count goes into the edit title, for example 3 formats the selected string
     * with 3, and the bottom bar is shown with its buttons enabled. In landscape the count shows
     * in selectedNumText beside the title, and the top buttons are toggled. A count of zero
     * disables the buttons and returns early; in portrait it does not hide the bottom bar.
     */
    public final void updateSelectionCount(int numSelected) {
        if (CommonUtils.isPortrait(this)) {
            if (numSelected == 0) {
                selectedNumText.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                editTitleText.setVisibility(View.GONE);
                setBottomButtonsEnabled(false);
                return;
            }
            selectedNumText.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            editTitleText.setText(String.format(getResources().getString(R.string.file_management_selected), new Object[]{Integer.valueOf(numSelected)}));
            editTitleText.setVisibility(View.VISIBLE);
            setBottomNavVisible(true);
            setBottomButtonsEnabled(true);
        } else {
            editTitleText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            if (numSelected == 0) {
                selectedNumText.setVisibility(View.GONE);
                setTopButtonsEnabled(false);
                return;
            }
            selectedNumText.setVisibility(View.VISIBLE);
            selectedNumText.setText(String.valueOf(numSelected));
            setTopButtonsEnabled(true);
        }
    }

    /**
     * Positions outside the media list leave the previous index, item and title in place.
     */
    protected final void openMediaAt(int position, MediaInfo newItem) {
        if (position >= 0 && position < this.mediaListManager.getMediaList().size()) {
            this.currentIndex = position;
            this.currentMediaInfo = newItem;
            setTitle(MediaUtils.formatDate(this, this.currentMediaInfo));
        }
    }

    @Override
    protected final void onAfterDelegateCreate(Bundle savedInstanceState) {
        super.onAfterDelegateCreate(savedInstanceState);
        setContentView(R.layout.activity_album_viewpager);
        // The manager must be fetched before openMediaAt, which checks the position against its
        // list size.
        this.mediaListManager = getDeviceContext().getStorageModule().getDownloadQueue();
        this.navigationBar = (RelativeLayout) findViewById(R.id.albums_screenail_navigation_bar);
        this.bottomNavigator = (LinearLayout) findViewById(R.id.edit_bottom_navigator);
        this.infoLayout = (LinearLayout) findViewById(R.id.albums_info_layout);
        this.backButton = (ImageView) findViewById(R.id.albums_navigation_item_back);
        this.backButton.setOnClickListener(this);
        this.infoButton = (TextView) findViewById(R.id.albums_navigation_item_info);
        this.infoButton.setOnClickListener(this);
        this.selectedNumText = (TextView) findViewById(R.id.albums_navigation_selected_num);
        this.bottomLockButton = (ImageView) findViewById(R.id.edit_btn_lock);
        // Gives the lock button an Integer tag before updateLockIcons has run, so toggleLock can
        // always cast it.
        this.bottomLockButton.setTag(Integer.valueOf(R.drawable.btn_album_lock_black));
        this.bottomLockButton.setOnClickListener(this);
        this.topLockButton = (ImageView) findViewById(R.id.edit_top_btn_lock);
        this.topLockButton.setOnClickListener(this);
        this.topDownloadButton = (ImageView) findViewById(R.id.edit_top_btn_download);
        this.topDownloadButton.setOnClickListener(this);
        this.topDeleteButton = (ImageView) findViewById(R.id.edit_top_btn_delete);
        this.topDeleteButton.setOnClickListener(this);
        this.nameLabel = (TextView) findViewById(R.id.albums_name_label);
        this.nameText = (TextView) findViewById(R.id.albums_name_textvu);
        this.sizeText = (TextView) findViewById(R.id.albums_size_textvu);
        this.timeText = (TextView) findViewById(R.id.albums_time_textvu);
        this.titleText = (TextView) findViewById(R.id.albums_navigation_left_title);
        this.editTitleText = (TextView) findViewById(R.id.albums_navigation_edit_title);
        this.bottomDeleteButton = (ImageView) findViewById(R.id.edit_btn_delete);
        this.bottomDeleteButton.setOnClickListener(this);
        this.bottomDownloadButton = (ImageView) findViewById(R.id.edit_btn_download);
        this.bottomDownloadButton.setOnClickListener(this);
        this.hostActivity = this;
        int curIdx;
        // A fresh start reads the position from the launching intent; a recreation reads the saved
        // index. Both default to 0.
        if (savedInstanceState == null) {
            curIdx = getIntent().getIntExtra("img_position", 0);
        } else {
            Logger.flush();
            curIdx = savedInstanceState.getInt(CURRENT_IDX, 0);
        }
        openMediaAt(curIdx, this.mediaListManager.getMediaAt(curIdx));
        // Cleared so the first window focus after creation measures the bars and the info panel.
        this.layoutMeasured = false;
        this.handler = new Handler();
        this.fragmentManager = getFragmentManager();
        setInfoVisible(false);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Reuses the pager fragment the FragmentManager restored after recreation instead of
        // stacking a second one; the tag lets getImageFragment find it.
        AlbumViewPagerFragment fragment = (AlbumViewPagerFragment) getImageFragment();
        if (fragment == null) {
            fragment = new AlbumViewPagerFragment();
        }
        transaction.replace(R.id.albums_fragment_container, fragment, AlbumViewPagerFragment.TAG);
        transaction.commit();
    }

    @Override
    protected final void onDeviceStatusChanged(TaskChangedEvent event) {
        super.onDeviceStatusChanged(event);
        TaskChangedEvent statusEvent = event;
        AlbumVideoFragment videoFragment = (AlbumVideoFragment) getVideoFragment();
        // Pauses a visible video with a toast whenever the reported task is not finished.
        if (videoFragment != null && videoFragment.isVisible() && !statusEvent.info.isFinished()) {
            ToastUtils.showResId(R.string.video_play_stopped);
            videoFragment.pauseVideo();
        }
    }

    /**
     * Closes the info panel, then adds the video fragment over the hidden pager. The back stack
     * entry lets a back press remove it and show the pager again. An existing video fragment is
     * reused with new arguments: the resolved uri, the duration and an audio flag from
     * isVideoOrLoop.
     */
    public final void showVideo(MediaInfo mediaInfo) {
        setInfoVisible(false);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AlbumVideoFragment videoFragment;
        if (getVideoFragment() == null) {
            videoFragment = new AlbumVideoFragment();
        } else {
            videoFragment = (AlbumVideoFragment)getVideoFragment();
        }

        Bundle arguments = new Bundle();
        arguments.putString(VIDEO_URI, getDeviceContext().getStorageModule().resolveUri(mediaInfo));
        arguments.putInt(VIDEO_DURATION, mediaInfo.duration);
        arguments.putBoolean(ENABLE_AUDIO_FLAG, mediaInfo.isVideoOrLoop());
        videoFragment.setArguments(arguments);
        transaction.add(R.id.albums_fragment_container, videoFragment, AlbumVideoFragment.TAG)
                .hide(getImageFragment())
                .addToBackStack((String)null);
        transaction.commit();
    }

    public final void setPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    public final void setTitle(String title) {
        this.titleText.setText(title);
    }

    public final void showBurstList(List<MediaInfo> poses) {
        setInfoVisible(false);
        // Copies into an ArrayList because putParcelableArrayList accepts only ArrayList; each
        // call adds a new burst fragment above the hidden pager.
        ArrayList<MediaInfo> burstList = new ArrayList();
        for (MediaInfo mediaInfo : poses) {
            burstList.add(mediaInfo);
        }
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(BURST_LIST, burstList);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AlbumPageBurstFragment fragment = new AlbumPageBurstFragment();
        fragment.setArguments(arguments);
        transaction.add(R.id.albums_fragment_container, fragment, AlbumPageBurstFragment.TAG)
                .hide(getImageFragment())
                .addToBackStack((String)null);
        transaction.commit();
    }

    @Override
    protected final void onReadyChanged(boolean isReady) {
        super.onReadyChanged(isReady);
        // Refreshes only when the panel is open, so the panel picks up data once the device
        // reports ready.
        if (isReady && this.infoVisible) {
            refreshInfo();
        }
    }

    /**
     * Animates the bottom bar only in portrait and only on a change, but always passes the request
     * to setTopBarShown, so the top bar follows even in landscape.
     */
    public final void setBottomNavShown(boolean show) {
        if (CommonUtils.isPortrait(this) && show != this.bottomNavShown) {
            this.bottomNavShown =show;
            ObjectAnimator bottomAnimator =ObjectAnimator.ofFloat(this.bottomNavigator, "translationY", new float[]{show ? 0 : (float) this.bottomNavHeight});
            bottomAnimator.setDuration((long) animDuration);
            bottomAnimator.start();
        }
        setTopBarShown(show);
    }

    public final void setTopBarShown(boolean show) {
        if (show != this.topBarShown) {
            // Hiding the top bar first closes an open info panel, since setInfoVisible only allows
            // the panel while the top bar is shown.
            if (!(show || !this.infoVisible)) {
                setInfoVisible(false);
            }
            topBarShown = show;
            // A negative translation of the measured bar height moves the bar fully above its
            // position; 0 brings it back.
            ObjectAnimator topAnimator = ObjectAnimator.ofFloat(this.navigationBar, "translationY", show ? 0 : -navBarHeight);
            topAnimator.setDuration((long) animDuration);
            topAnimator.start();
        }
    }

    /**
     * Applies one visibility to both bars at once without animation.
     */
    public final void updateBars(boolean show) {
        setBottomNavVisible(show);
        setTopBarVisibleNoAnim(show);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    /**
     * Unlike setTopBarShown, this moves the bar instantly and does not close the info panel.
     */
    public final void setTopBarVisibleNoAnim(boolean show) {
        setBottomNavVisible(show);
        if (this.topBarShown != show) {
            this.topBarShown = show;
            this.navigationBar.setTranslationY((float) (show ? 0 : -navBarHeight));
        }
    }

    public final void setBottomNavVisible(boolean show) {
        // In landscape the call is ignored and the flag is left as it is.
        if (CommonUtils.isPortrait(this) && this.bottomNavShown != show) {
            this.bottomNavShown = show;
            this.bottomNavigator.setTranslationY((float) (show ? 0 : bottomNavHeight));
        }
    }

    public final void setInfoVisible(boolean show) {
        // Opening requires the top bar to be shown, and a request equal to the current state does
        // nothing.
        if ((!show || this.topBarShown) && show != this.infoVisible) {
            this.infoVisible = show;
            // The panel listener is told about the change only while the video fragment is
            // visible.
            if (!(this.panelListener == null || getVideoFragment() == null || !getVideoFragment().isVisible())) {
                if (this.infoVisible) {
                    this.panelListener.onInfoShown();
                } else {
                    this.panelListener.onInfoHidden();
                }
            }
            // Opening makes the layout visible and refreshes its text. Closing stops polling but
            // leaves the layout VISIBLE at zero height.
            if (show) {
                this.infoButton.setTextColor(getResources().getColor(R.color.on_choose));
                this.infoLayout.setVisibility(View.VISIBLE);
                refreshInfo();
            } else {
                this.infoButton.setTextColor(getResources().getColor(R.color.black));
                cancelRefresh();
            }
            // Animates the height between 0 and the measured height; with a measured 180 px,
            // opening runs 0 to 180 and closing 180 to 0, using ValueAnimator's default duration.
            ValueAnimator infoAnimator = ValueAnimator.ofInt(new int[]{show ? 0 : infoLayoutHeight, show ? infoLayoutHeight : 0});
            infoAnimator.addUpdateListener(new InfoHeightAnimListener(this));
            infoAnimator.start();
        }
    }

    /**
     * Covers only the back, info and bottom bar buttons; the top download, delete and lock buttons
     * are not touched.
     */
    public final void setButtonsEnabled(boolean enable) {
        this.backButton.setEnabled(enable);
        this.infoButton.setEnabled(enable);
        this.bottomLockButton.setEnabled(enable);
        this.bottomDownloadButton.setEnabled(enable);
        this.bottomDeleteButton.setEnabled(enable);
    }

    @Override
    protected final void onStarted() {
        super.onStarted();
        // Reapplies fullscreen for the orientation in effect on start.
        updateFullscreen(CommonUtils.getOrientation(this));
    }

    public final void setBackEnabled(boolean canBack) {
        this.backButton.setEnabled(canBack);
    }

    @Override
    protected final void onPaused() {
        super.onPaused();
        // Stops polling while paused; it restarts when refreshInfo runs again.
        cancelRefresh();
    }

    /**
     * Swaps each button to its normal or disabled icon and changes only clickability.
     */
    public final void setTopButtonsEnabled(boolean enable) {
        int i;
        ImageView imageView = this.topDownloadButton;
        if (enable) {
            i = R.drawable.btn_album_download_black;
        } else {
            i = R.drawable.btn_album_download_black_disable;
        }
        imageView.setImageResource(i);
        this.topDownloadButton.setClickable(enable);
        imageView = this.topDeleteButton;
        if (enable) {
            i = R.drawable.btn_album_delete_black;
        } else {
            i = R.drawable.btn_album_delete_black_disable;
        }
        imageView.setImageResource(i);
        this.topDeleteButton.setClickable(enable);
    }

    @Override
    protected final void onStopped() {
        super.onStopped();
        // Leaves fullscreen when stopped, whatever the orientation.
        updateFullscreen(PORTRAIT);
    }

    public final void setBottomButtonsEnabled(boolean enable) {
        int i;
        ImageView imageView = this.bottomDownloadButton;
        if (enable) {
            i = R.drawable.btn_album_download_black;
        } else {
            i = R.drawable.btn_album_download_black_disable;
        }
        imageView.setImageResource(i);
        this.bottomDownloadButton.setClickable(enable);
        imageView = this.bottomDeleteButton;
        if (enable) {
            i = R.drawable.btn_album_delete_black;
        } else {
            i = R.drawable.btn_album_delete_black_disable;
        }
        imageView.setImageResource(i);
        this.bottomDeleteButton.setClickable(enable);
    }

    @Override
    protected final void onDestroyed() {
        super.onDestroyed();
        // Dismisses any loading dialog still showing and drops the manager reference before the
        // activity goes away.
        hideLoadingDialog();
        this.mediaListManager = null;
        overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    /**
     * True shows only the edit title; false shows the plain title and selectedNumText and hides
     * the edit title.
     */
    public final void setTitleMode(boolean isTitle) {
        if (isTitle) {
            this.titleText.setVisibility(View.GONE);
            this.selectedNumText.setVisibility(View.GONE);
            this.editTitleText.setVisibility(View.VISIBLE);
            return;
        }
        this.titleText.setVisibility(View.VISIBLE);
        this.selectedNumText.setVisibility(View.VISIBLE);
        this.editTitleText.setVisibility(View.GONE);
    }

    @Override
    protected final void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        // Stops polling and pauses a visible video once the device is gone.
        cancelRefresh();
        AlbumVideoFragment videoFragment = (AlbumVideoFragment) getVideoFragment();
        if (videoFragment != null && videoFragment.isVisible()) {
            videoFragment.pauseVideo();
        }
    }

    /**
     * Shows or hides the top delete, download and lock buttons together.
     */
    public final void setTopButtonsVisible(boolean isVisible) {
        if (isVisible) {
            this.topDeleteButton.setVisibility(View.VISIBLE);
            this.topDownloadButton.setVisibility(View.VISIBLE);
            this.topLockButton.setVisibility(View.VISIBLE);
            return;
        }
        this.topDeleteButton.setVisibility(View.GONE);
        this.topDownloadButton.setVisibility(View.GONE);
        this.topLockButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the info panel. Next it lets a visible burst fragment clear
        // its selection; only if neither applies does the default run, which pops a stacked
        // fragment or finishes.
        if (this.infoVisible) {
            setInfoVisible(false);
            return;
        }
        boolean clearSelection = getBurstFragment() != null && getBurstFragment().isVisible() && ((AlbumPageBurstFragment) getBurstFragment()).clearSelectionIfAny();
        if (!clearSelection) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Top and bottom copies of each button share a case, so both bars behave the same.
        switch (view.getId()) {
            case R.id.albums_navigation_item_back :
                onBackPressed();
                return;
            case R.id.edit_top_btn_lock :
            case R.id.edit_btn_lock :
                Logger.info(LOG_TAG, "onLockBtnClick");
                onLockClick(view);
                return;
            case R.id.edit_top_btn_download :
            case R.id.edit_btn_download :
                onDownloadClick();
                return;
            case R.id.edit_top_btn_delete :
            case R.id.edit_btn_delete :
                onDeleteClick();
                return;
            case R.id.albums_navigation_item_info :
                Logger.info(LOG_TAG, "onInfoBtnClick");
                toggleInfo();
                return;
            default :
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // ORIENTATION_UNDEFINED (0) and portrait both fall into the non-landscape branch.
        updateFullscreen(orientation);
    }

    @Override
    public void onLockClick(View view) {
        if (getImageFragment() != null && getImageFragment().isVisible()) {
            ((AlbumActionListener) getImageFragment()).onLockClick(view);
        } else if (getBurstFragment() != null && getBurstFragment().isVisible()) {
            ((AlbumActionListener) getBurstFragment()).onLockClick(view);
        } else if (getVideoFragment() != null && getVideoFragment().isVisible()) {
            ((AlbumActionListener) getVideoFragment()).onLockClick(view);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved; the item is looked up again from the media list on recreation.
        outState.putInt(CURRENT_IDX, this.currentIndex);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus, when the bars have real heights. The info panel is
        // measured with unspecified specs to get its natural height, then set to height 0 and
        // VISIBLE so that setInfoVisible only needs to animate the height.
        if (!this.layoutMeasured) {
            this.infoLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            this.navBarHeight = this.navigationBar.getHeight();
            this.bottomNavHeight = this.bottomNavigator.getHeight();
            this.infoLayoutHeight = this.infoLayout.getMeasuredHeight();
            this.infoLayout.getLayoutParams().height = 0;
            this.infoLayout.setVisibility(View.VISIBLE);
            this.infoLayout.requestLayout();
            this.layoutMeasured = true;
        }
    }

    @Override
    public final void onSessionInvalid() {
        super.onSessionInvalid();
        AlbumVideoFragment videoFragment = (AlbumVideoFragment) getVideoFragment();
        // Pauses a visible video when the session is no longer valid.
        if (videoFragment != null && videoFragment.isVisible()) {
            videoFragment.pauseVideo();
        }
    }

    protected final MediaInfo getCurrentMediaInfo() {
        return this.currentMediaInfo;
    }

    protected final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * In landscape the bottom bar is pushed off directly, because setBottomNavVisible ignores
     * landscape. updateBars then brings the bottom bar in portrait into line with the current top
     * bar state.
     */
    public final void restoreLayout() {
        if (!CommonUtils.isPortrait(this)) {
            this.bottomNavShown = false;
            this.bottomNavigator.setTranslationY((float) this.bottomNavHeight);
        }
        updateBars(this.topBarShown);
    }

    /**
     * Shows placeholders at once, then fills real info if the create time is valid or starts the
     * one-second polling. A current item must be set, since it is used without a null check.
     */
    public final void refreshInfo() {
        showLoadingInfo(getCurrentMediaInfo());
        MediaInfo currentMediaInfoTemp = getCurrentMediaInfo();
        if (currentMediaInfoTemp.isCreateTimeValid()) {
            showInfo(currentMediaInfoTemp);
        } else {
            showLoadingInfo(currentMediaInfoTemp);
            scheduleRefresh();
        }
    }

    public final boolean isTopBarHidden() {
        return !this.topBarShown;
    }

    public final boolean isInfoVisible() {
        return this.infoVisible;
    }

    /**
     * Reads currentMediaInfo without a null check, so a current item must be set before this runs.
     */
    public final void updateLockIcons() {
        // isLocked is the negation of locked. An unlocked item shows btn_album_lock_black and a
        // locked one shows btn_album_unlock. Both buttons are tagged: toggleLock reads the bottom
        // tag, the video page the tag of the button pressed.
        boolean isLocked = !currentMediaInfo.locked;
        bottomLockButton.setImageResource(isLocked
                                                  ? R.drawable.btn_album_lock_black
                                                  : R.drawable.btn_album_unlock);
        topLockButton.setImageResource(isLocked
                                               ? R.drawable.btn_album_lock_black
                                               : R.drawable.btn_album_unlock);
        bottomLockButton.setTag(isLocked
                                            ? R.drawable.btn_album_lock_black
                                            : R.drawable.btn_album_unlock);
        topLockButton.setTag(bottomLockButton.getTag());
    }

    /**
     * Restores the edit look after showVideoControls: black title and back icon, a visible info
     * button, a bordered top bar and all three bottom buttons shown.
     */
    public final void showEditControls() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.black));
        infoButton.setTextColor(getResources().getColor(R.color.black));
        infoButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.btn_all_back_black);
        navigationBar.setBackgroundColor(getResources().getColor(R.color.gray_light));
        navigationBar.setBackground(getResources().getDrawable(R.drawable.shape_border_bottom));
        bottomLockButton.setVisibility(View.VISIBLE);
        bottomDownloadButton.setVisibility(View.VISIBLE);
        bottomDeleteButton.setVisibility(View.VISIBLE);
    }
}
