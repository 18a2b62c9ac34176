/*
 * Plays one album video inside the album pager activity, with a control panel, a loading spinner,
 * an error label and a vertical-swipe volume gesture on top. onActivityCreated reads video_uri,
 * video_duration and enable_audio_flag from the arguments, configures and initialises TPVideoView,
 * and picks its player from the file extension and URI scheme. It then attaches
 * AlbumMediaController and starts playback. Player callbacks go to AlbumPlayerListener, and
 * main-thread messages go to VideoMessageHandler, which works on the package-private videoView.
 * onPause and onResume pause and resume the player and swap this fragment in and out as the
 * activity's panel listener; onDestroyView releases the player and drops queued callbacks.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.download.MediaStoreManager;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.view.HintPopupWindow;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TipPopupWindow;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;
import com.jaltatia.wearablecamera.videoview.ControlPanelShowListener;
import com.jaltatia.wearablecamera.videoview.TPVideoView;
import com.jaltatia.wearablecamera.videoview.VolumeController;

import java.util.HashMap;

public class AlbumVideoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, PanelListener, AlbumActionListener, ControlPanelShowListener {
    public static final String TAG = AlbumVideoFragment.class.getSimpleName();

    AlbumPageActivity activity;
    Context context;
    private RelativeLayout container;
    TPVideoView videoView;
    private VolumeController volumeController;
    AlbumMediaController controlPanel;

    private View rootView;
    private String videoUri;
    private int videoDuration;

    MediaStoreManager downloadManager;

    private TipPopupWindow dialogOne;
    private HintPopupWindow dialogTwo;

    ImageView progressView;
    Animation loadingAnimation;

    private LoadingDialog errorDialog;
    private TextView errorText;
    private ImageView errorMask;

    /**
     * These codes match the what values VideoMessageHandler handles: 1 releases the player and
     * goes back, while 2 and 3 only dismiss the popups.
     */
    private final int msgExit = 1;
    private final int msgDismiss = 2;
    private final int msgHide = 3;

    /**
     * Bound to the main looper, so its messages run on the UI thread whichever thread posts them.
     */
    private Handler uiHandler = new VideoMessageHandler(this, Looper.getMainLooper());
    /**
     * onDestroyView clears and nulls this handler, so onActivityCreated recreates it when it finds
     * null.
     */
    Handler handler = new Handler();

    private com.jaltatia.wearablecamera.videoview.VideoListener videoCallback = new AlbumPlayerListener(this);

    /**
     * True shows the error label and mask over the video and stops the spinner first; false hides
     * both.
     */
    final void setControlsVisible(boolean visible) {
        if (visible) {
            stopLoadingAnimation();
            errorText.setVisibility(View.VISIBLE);
            errorMask.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
            errorMask.setVisibility(View.GONE);
        }
    }

    /**
     * Nulls loadingAnimation so a later startLoadingAnimation builds a fresh animation.
     * onDestroyView also calls this.
     */
    final void stopLoadingAnimation() {
        progressView.clearAnimation();
        progressView.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
    }

    final void dismissDialogs() {
        if (dialogOne != null && dialogOne.isShowing()) {
            dialogOne.dismiss();
        }

        if (dialogTwo != null && dialogTwo.isShowing()) {
            dialogTwo.dismiss();
        }
    }

    /**
     * The null check turns repeated calls into no-ops while the spinner runs, so the animation is
     * not restarted. One turn lasts 1000 ms.
     */
    final void startLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
            loadingAnimation.setDuration(1000L);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation(loadingAnimation);
        }
    }

    @Override
    public final void onDownloadClick() {
    }

    @Override
    public final void onDeleteClick() {
        Logger.error(TAG, "The delete func is in AlbumPageFragment,if you see this log,something is wrong!");
    }

    @Override
    public final void onInfoClick() {
        activity.toggleInfo();
    }

    /**
     * Playback pauses and the back action is disabled while the info panel is up; onInfoHidden
     * reverses both.
     */
    @Override
    public final void onInfoShown() {
        videoView.pause();
        ((AlbumPageActivity) context).setBackEnabled(false);
    }

    /**
     * Hiding the control panel also hides the activity's top bar and closes any open popup.
     */
    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            activity.setTopBarShown(true);
        } else {
            activity.setTopBarShown(false);
            dismissDialogs();
        }
    }

    @Override
    public final void onInfoHidden() {
        videoView.start();
        ((AlbumPageActivity) context).setBackEnabled(true);
    }

    static void hideControls(AlbumVideoFragment fragment) {
        fragment.controlPanel.hide();
    }

    /**
     * Uses stop rather than pause. The null check covers calls after onDestroyView, or after
     * VideoMessageHandler has released the player.
     */
    public final void pauseVideo() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    public final void onBackRequested() {
        activity.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (handler == null) {
            handler = new Handler();
        }
        context = AlbumVideoFragment.this.getActivity();
        activity = (AlbumPageActivity) context;
        activity.updateBars(false);

        downloadManager = activity.getDeviceContext().getStorageModule().getDownloadQueue();

        videoUri = getArguments().getString("video_uri");

        container = (RelativeLayout) rootView.findViewById(R.id.video_container);
        videoView = (TPVideoView) rootView.findViewById(R.id.video_view);

        errorText = (TextView) rootView.findViewById(R.id.video_error_text);
        errorMask = (ImageView) rootView.findViewById(R.id.video_error_mask);
        progressView = (ImageView) rootView.findViewById(R.id.video_progress_dialog_view);
        PlayerBackClickListener onBackButtonClickListener = new PlayerBackClickListener(this);
        errorText.setOnClickListener(onBackButtonClickListener);
        errorMask.setOnClickListener(onBackButtonClickListener);

        // The container gets both listeners. onTouch handles volume swipes and always returns
        // false, so a tap still reaches onClick.
        container.setOnClickListener(this);
        container.setOnTouchListener(this);

        volumeController = new VolumeController(getActivity());

        videoDuration = getArguments().getInt("video_duration");
        // Duration, listener and decode mode are all given to the view before initPlayer runs.
        videoView.setHttpPlaybackDuration(videoDuration);
        videoView.setVideoListener(videoCallback);
        // A true audio flag leaves hardware decoding enabled; false or absent disables it.
        if (getArguments().getBoolean("enable_audio_flag")) {
            videoView.setHardwareDecodeDisabled(false);
        } else {
            videoView.setHardwareDecodeDisabled(true);
        }
        videoView.initPlayer();

        // .mp4 over http uses the default player, everything else the TP player
        MediaInfo info = activity.getCurrentMediaInfo();
        // The extension keeps its dot, so a name such as clip.MP4 gives .MP4, which the
        // case-insensitive compare accepts.
        String itemName = info.getDisplayName();
        String extname = itemName.substring(itemName.lastIndexOf("."));
        if (".mp4".equalsIgnoreCase(extname) && "http".equalsIgnoreCase(Uri.parse(videoUri).getScheme())) {
            videoView.setUseTPMediaPlayer(false);
        } else {
            videoView.setUseTPMediaPlayer(true);
        }
        videoView.setVideoSource(videoUri);

        // The panel both controls playback through the video view and reports its own visibility
        // back to this fragment.
        controlPanel = new AlbumMediaController(this, context);
        controlPanel.setMediaPlayerControl(videoView);
        controlPanel.setOnControlPannelShowListener(this);
        videoView.setControlPanel(controlPanel);
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_container:
                // A pending auto-hide is cancelled before the toggle, so an older timer cannot
                // undo the new state.
                controlPanel.cancelAutoHide();
                if (controlPanel.isShowing()) {
                    controlPanel.hide();
                } else {
                    controlPanel.show();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change the panel is re-anchored to the video view's current
        // parent. Its visibility then follows the activity's top bar, and the bottom navigation
        // stays hidden on the video page either way.
        if (controlPanel != null && videoView != null) {
            controlPanel.setAnchorView((ViewGroup) videoView.getParent());
        }

        if (activity.isTopBarHidden()) {
            controlPanel.hide();
            activity.setTopBarVisibleNoAnim(false);
        } else {
            controlPanel.show();
            activity.setTopBarVisibleNoAnim(true);
        }
        activity.setBottomNavVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // FragmentAnimator supplies the transition; a null result falls back to the platform
        // animator.
        Animator customAnim = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (customAnim == null) {
            customAnim = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return customAnim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_albums_viewpager_video, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The player is released before videoView is nulled below. The handler is also nulled,
        // which is why onActivityCreated checks for null.
        if (videoView != null) {
            videoView.releasePlayer();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        stopLoadingAnimation();

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        videoView = null;
        downloadManager = null;
        setControlsVisible(false);
    }

    @Override
    public void onLockClick(View v) {
        // The lock button's tag holds a drawable id. When it equals btn_album_lock_black, true is
        // passed to startLockBatch; otherwise false is passed. The map holds only the current
        // item, keyed by its uri.
        HashMap itemMap = new HashMap();
        ImageView lockBtn = (ImageView) v;
        MediaInfo currentItem = activity.getCurrentMediaInfo();
        if (currentItem == null || lockBtn == null || lockBtn.getTag() == null) {
            return;
        }
        itemMap.put(currentItem.uri, currentItem);
        downloadManager.startLockBatch(((int) lockBtn.getTag()) == R.drawable.btn_album_lock_black, itemMap);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Panel events reach this fragment only between onResume and onPause.
        activity.setPanelListener(null);

        videoView.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setPanelListener(this);
        videoView.onResume();
        activity.setTopButtonsVisible(false);
        CommonUtils.refreshScreenState(activity);
        activity.showVideoControls();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        VolumeController volCtrl = volumeController;
        // 检查该手势是否用于控制音量
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN arms the gesture through the muted flag, and the shared tail below
                // records the start y and the current volume.
                volCtrl.muted = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Returns before the tail, so the stored y and level stay as they were after the
                // last move.
                volCtrl.muted = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (volCtrl.muted) {
                    // 调节音量大小
                    int move = (int) (volCtrl.volumeScale - y) * volCtrl.maxVolume / 500;
                    // The cast applies to the pixel difference alone, and the result is scaled so
                    // that 500 px of travel spans the full range. With maxVolume 15 and an upward
                    // move of 100 px, the move is 100 * 15 / 500 = 3 steps up.
                    if (move != 0) {
                        // At the top or bottom limit the volume is left alone, but ADJUST_SAME
                        // still shows the system volume UI.
                        if ((move > 0 && volCtrl.volumeLevel == volCtrl.maxVolume) ||
                                (move < 0 && volCtrl.volumeLevel == 0)) {
                            volCtrl.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                        } else {
                            volCtrl.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volCtrl.volumeLevel + move, AudioManager.FLAG_SHOW_UI);
                        }
                    } else {
                        // A move smaller than one step returns early and keeps the old
                        // volumeScale. Small moves therefore add up: with maxVolume 15, 20 px
                        // gives 0, but a further 20 px gives 1.
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }

        // Rebases the gesture on this y and on the stream volume actually applied, so the next
        // step is measured from here.
        volCtrl.volumeScale = y;
        volCtrl.volumeLevel = volCtrl.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Always false, so the event also reaches the container's click listener.
        return false;
    }
}
