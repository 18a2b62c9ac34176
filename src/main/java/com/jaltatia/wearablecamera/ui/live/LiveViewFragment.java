/*
 * Live-view screen for a connected camera. It inflates a portrait or landscape layout, sizes the
 * preview for that orientation and routes every control to a LiveViewController, which drives the
 * UI back through the LiveView methods here. The capture, burst, record and elapsed state
 * callbacks switch the burst, red, info and timing views through four-entry flag arrays and change
 * the main button's background. Repeating work runs on one Timer field that cancelTimer stops and
 * clears; its tasks send messages to uiHandler so views are updated on the handler's thread. Info
 * text writes can be deferred by tagging infoText, and refreshTask applies them later.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.ui.BaseFragment;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.LongPressButton;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;
import com.jaltatia.wearablecamera.utils.Logger;
import com.jaltatia.wearablecamera.videoview.TPVideoView;

import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

public class LiveViewFragment extends BaseFragment implements LiveView {

    public static final String TAG = LiveViewFragment.class.getSimpleName();
    /**
     * Battery levels 0 to 12; updateBattery picks index (priority + 4) / 8 - 1, which stays within
     * the array for priorities up to 107.
     */
    private static final int[] BATTERY_ICONS =
            { R.drawable.icon_liveview_battery_0, R.drawable.icon_liveview_battery_1,
                    R.drawable.icon_liveview_battery_2, R.drawable.icon_liveview_battery_3,
                    R.drawable.icon_liveview_battery_4, R.drawable.icon_liveview_battery_5,
                    R.drawable.icon_liveview_battery_6, R.drawable.icon_liveview_battery_7,
                    R.drawable.icon_liveview_battery_8, R.drawable.icon_liveview_battery_9,
                    R.drawable.icon_liveview_battery_10, R.drawable.icon_liveview_battery_11,
                    R.drawable.icon_liveview_battery_12 };

    /**
     * Charging counterparts of BATTERY_ICONS, selected with the same formula.
     */
    private static final int[] BATTERY_CHARGE_ICONS =
            { R.drawable.icon_liveview_battery_charge_0, R.drawable.icon_liveview_battery_charge_1,
                    R.drawable.icon_liveview_battery_charge_2, R.drawable.icon_liveview_battery_charge_3,
                    R.drawable.icon_liveview_battery_charge_4, R.drawable.icon_liveview_battery_charge_5,
                    R.drawable.icon_liveview_battery_charge_6, R.drawable.icon_liveview_battery_charge_7,
                    R.drawable.icon_liveview_battery_charge_8, R.drawable.icon_liveview_battery_charge_9,
                    R.drawable.icon_liveview_battery_charge_10, R.drawable.icon_liveview_battery_charge_11,
                    R.drawable.icon_liveview_battery_charge_12 };

    /**
     * Each flag array gives visibility for burstLayout, redText, infoText and timingText in that
     * order, as read by setLayoutVisibility; true means VISIBLE and false GONE. This one is the
     * idle capture and record layout: info text only.
     */
    private static final boolean[] CAPTURE_LAYOUT_FLAGS = { false, false, true, false };

    /**
     * Recording: red indicator and info text.
     */
    private static final boolean[] RECORDING_LAYOUT_FLAGS = { false, true, true, false };

    /**
     * Used by onBurstState: info text only.
     */
    private static final boolean[] BURST_IDLE_LAYOUT_FLAGS = { false, false, true, false };

    /**
     * Burst running: only the burst counter layout.
     */
    private static final boolean[] BURST_LAYOUT_FLAGS = { true, false, false, false };

    /**
     * Connecting without stateChanged: all four hidden.
     */
    private static final boolean[] BURST_STOP_LAYOUT_FLAGS = { false, false, false, false };

    /**
     * Elapsed mode running: info and timing text.
     */
    private static final boolean[] ELAPSED_LAYOUT_FLAGS = { false, false, true, true };

    /**
     * Elapsed mode stopped: timing text only.
     */
    private static final boolean[] ELAPSED_END_LAYOUT_FLAGS = { false, false, false, true };

    /**
     * Display width and height in pixels, read in createView and used to size the preview and the
     * bottom panel.
     */
    private int screenWidth;

    private int screenHeight;

    Context context;

    private View rootView;

    private TextView hintText;

    TextView infoText;

    private TextView timingText;

    private TextView cameraNameText;

    private ImageView batteryImage;

    private ImageView albumButton;

    private ImageView backButton;

    private ImageView settingsButton;

    private LongPressButton mainButton;

    private ImageView blurImage;

    private TPModeLayout modeList;

    private TPModeLayout modeItemList;

    private TPVideoView videoView;

    TextView burstText;

    TextView redText;

    LiveViewController controller;

    private LinearLayout burstLayout;

    private RelativeLayout previewLayout;

    private LinearLayout bottomLayout;

    /**
     * Timer shared by every repeating task; null when none is scheduled.
     */
    private Timer timer;

    /**
     * Last task scheduled on timer, kept so onDestroyed can pass it to uiHandler.removeCallbacks.
     */
    private TimerTask timerTask;

    private ImageView progressImage;

    private SoundPool soundPool;

    /**
     * Ids from soundPool: index 0 capture, 1 burst, 2 record and elapsed, as used by playSound.
     */
    private int[] soundIds;

    /**
     * Set from the configuration in createView; bottomLayout and backButton are only looked up
     * when this is false.
     */
    private boolean portrait;

    private AnimationDrawable elapsedAnimation;

    /**
     * Latest info string from setInfoText, shown by refreshTask once infoText's tag is cleared.
     */
    String pendingInfoText = null;

    private final Runnable refreshTask = new InfoRefreshRunnable(this);

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new UiMessageHandler(this);

    public LiveViewFragment() {
        Logger.flush();
    }

    @Override
    protected final View createView(LayoutInflater paramLayoutInflater,
                                    ViewGroup paramViewGroup)
    {
        // Lets the user rotate the screen and keeps it on; the current orientation then picks the
        // layout below.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Portrait shows the activity title bar on a black background; landscape hides it and goes
    // fullscreen.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = paramLayoutInflater.inflate(R.layout.fragment_liveview_vertical,
                    paramViewGroup, false);
            MainActivity localStartActivity = (MainActivity) this.getActivity();
            localStartActivity.setTitle("", false, false);
            localStartActivity.setBackImageResource(R.drawable.btn_all_back_white);
            localStartActivity.setTitleBackground(getResources().getColor(R.color.black));
            portrait = true;
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((MainActivity) this.getActivity()).hideTitleLayout();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rootView = paramLayoutInflater.inflate(R.layout.fragment_liveview_horizontal,
                    paramViewGroup, false);
            portrait = false;
        }
        ((MainActivity) getActivity()).setConnected();

        context = getActivity();
        // A new controller is built on every createView, so the listeners set below always point
        // at the current one.
        controller = new LiveViewController();
        View view = rootView;
        hintText = (TextView) view.findViewById(R.id.liveview_hint_tv);
        infoText = (TextView) view.findViewById(R.id.liveview_info_tv);
        timingText = (TextView) view.findViewById(R.id.liveview_timing_tv);
        burstText = (TextView) view.findViewById(R.id.liveview_burst_tv);
        redText = (TextView) view.findViewById(R.id.liveview_red_tv);
        batteryImage = (ImageView) view.findViewById(R.id.liveview_battery_imgvu);
        cameraNameText = (TextView) view.findViewById(R.id.liveview_cameraName_tv);
        albumButton = (ImageView) view.findViewById(R.id.liveview_album_imgvu);

        settingsButton = (ImageView) view.findViewById(R.id.liveview_camera_settings_imgvu);
        mainButton = (LongPressButton) view.findViewById(R.id.liveview_main_imgvu);
        blurImage = (ImageView) view.findViewById(R.id.liveview_blur_imgvu);
        modeList = (TPModeLayout) view.findViewById(R.id.liveview_mode_list);
        modeItemList = (TPModeLayout) view.findViewById(R.id.liveview_mode_item_list);
        videoView = (TPVideoView) view.findViewById(R.id.liveview_main_videovu);
        burstLayout = (LinearLayout) view.findViewById(R.id.liveview_burst_layout);
        previewLayout = (RelativeLayout) view.findViewById(R.id.liveview_preview_layout);
        videoView.setHardwareDecodeDisabled(true);
        progressImage = (ImageView) view.findViewById(R.id.liveview_progress_imgvu);
        // In portrait these two fields stay null, so later uses of them are guarded by the
        // portrait flag.
        if (!portrait) {
            bottomLayout = (LinearLayout) view.findViewById(R.id.liveview_bottom_layout);
            backButton = (ImageView) view.findViewById(R.id.liveview_back);
        }

        // 设置声音
        if (soundPool != null) {
            // Releases a pool left from an earlier createView before building a new one.
            soundPool.release();
        }
        // Up to 5 streams at once on the system stream; the load order fixes the soundIds indices.
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 1);
        soundIds = new int[3];
        soundIds[0] = soundPool.load(getActivity(), R.raw.sound_liveview_capture, 1);
        soundIds[1] = soundPool.load(getActivity(), R.raw.sound_liveview_burst, 1);
        soundIds[2] = soundPool.load(getActivity(), R.raw.sound_liveview_record, 1);

        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;

        // Density turns the 120 dp minimum width of the bottom panel into pixels.
        float scale = getActivity().getResources().getDisplayMetrics().density;
        View child;
        if (portrait) {
            // Portrait: the preview spans the width at 4:3, e.g. 1080 px wide gives 810 + 1 = 811
            // px high.
            int height = (int) (screenWidth * 0.75f);
            child = previewLayout;
            child.getLayoutParams().width = screenWidth;
            ((RelativeLayout.LayoutParams) child.getLayoutParams()).height = (height + 1);
        }
        else {
            // Landscape: a 4:3 preview at full height is height / 0.75 + 1 px wide, e.g. 1080
            // gives 1441; the rest goes to the bottom panel but never less than 120 dp, e.g. 1920
            // - 1441 = 479 px.
            int width = (int) (screenHeight / 0.75f) + 1;
            int rest = screenWidth - width;
            int minRest = (int) (scale * 120f);
            Logger.info(TAG, "===" + rest + " / " + minRest);
            if (rest < minRest) {
                rest = minRest;
            }
            child = bottomLayout;
            child.getLayoutParams().width = rest;
            ((RelativeLayout.LayoutParams) child.getLayoutParams()).height = screenHeight;
        }
        // The controller takes every click, long press, mode change and preview touch.
        albumButton.setOnClickListener(controller);
        settingsButton.setOnClickListener(controller);
        timingText.setOnClickListener(controller);
        mainButton.setOnClickListener(controller);
        mainButton.setLongPressListner(controller);
        modeList.setOnItemChangedListener(controller);
        modeItemList.setOnItemChangedListener(controller);
        if (!portrait) {
            backButton.setOnClickListener(controller);
        }
        videoView.setOnTouchListener(controller);

        // Called once all views and listeners are in place.
        controller.init(context, getDeviceContext(), this);
        busyDialogEnabled = false;

        return rootView;
    }

    @Override
    public final void setTimingText(int int1) {
        // Values above 100 are treated as milliseconds and shown in seconds (1500 gives 1.5s); 1
        // to 100 are shown as seconds; zero or negative leaves the text unchanged.
        if (int1 > 100) {
            timingText.setText(int1 / 1000f + "s");
        }
        else if (int1 > 0) {
            timingText.setText(int1 + "s");
        }
    }

    @Override
    public final void adjustPreviewSize(int int1, int int2) {
        // Only landscape is resized here; portrait keeps the size set in createView.
        if (portrait) {
            return;
        }
        blurImage.setImageBitmap(null);
        int localWidth = screenWidth;
        // When the screen is wider than the int2:int1 width-to-height ratio, the preview is
        // narrowed to keep it at full height, e.g. 1920x1080 with int1 3 and int2 4 gives 1080 * 4
        // / 3 = 1440 px; otherwise it takes the full width.
        if (screenWidth * int1 > screenHeight * int2) {
            localWidth = screenHeight * int2 / int1;
        }
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) previewLayout
                .getLayoutParams();
        localLayoutParams.width = localWidth;
        localLayoutParams.height = screenHeight;

        return;
    }

    // 加入模糊图片
    @Override
    public final void setBlurBitmap(Bitmap bitmap) {
        blurImage.setVisibility(View.VISIBLE);
        blurImage.setImageBitmap(bitmap);
    }

    // 显示电池图标
    @Override
    public final void updateBattery(StatusFlags statusFlags) {
        if (statusFlags.isActive()) {
            batteryImage.setVisibility(View.VISIBLE);
            if (statusFlags.isChecked()) {
                // Below 12 shows the lowest icon; otherwise, e.g. priority 50 gives 54 / 8 - 1 =
                // 5.
                if (statusFlags.getPriority() < 12) {
                    batteryImage.setImageResource(BATTERY_CHARGE_ICONS[0]);
                }
                else {
                    batteryImage.setImageResource(
                            BATTERY_CHARGE_ICONS[(statusFlags.getPriority() + 4) / 8 - 1]);
                }
            }
            else {
                if (statusFlags.getPriority() < 12) {
                    batteryImage.setImageResource(BATTERY_ICONS[0]);
                }
                else {
                    batteryImage
                            .setImageResource(BATTERY_ICONS[(statusFlags.getPriority() + 4) / 8
                                    - 1]);
                }
            }
        }
        else {
            batteryImage.setVisibility(View.INVISIBLE);
        }
    }

    // 录制视频
    @Override
    public final void onRecordState(LiveState state) {
        // Stopped returns to the idle layout; preparing only cancels the timer; connecting
        // switches to the recording layout and may start a per-second task.
        if (state.isStopped()) {
            // 设置成默认状态
            if (!portrait) {
                // Landscape hides the mode list, album and settings buttons while recording, so
                // they are shown again here.
                resumeDelegate();
            }
            setLayoutVisibility(CAPTURE_LAYOUT_FLAGS);
            showCaptureProgress(state);
            mainButton.setBackgroundResource(R.drawable.selector_liveview_record);
            cancelTimer();
            return;
        }
        else if (state.isPreparing()) {
            if (!portrait) {
                resumeDelegate();
            }
            cancelTimer();
            return;
        }
        else if (state.isConnecting()) {
            setLayoutVisibility(RECORDING_LAYOUT_FLAGS);
            mainButton.setBackgroundResource(R.drawable.selector_liveview_recording);
            clearBlur();
            if (!portrait) {
                modeList.setVisibility(View.GONE);
                albumButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
            }
            // Loop recording shows a fixed text and pulses the red text each second; the null
            // check keeps repeated connecting callbacks from stacking timers.
            if (state.keepAlive) {
                infoText.setText(R.string.liveview_dialog_loop_recording);
                if (timer == null) {
                    timer = new Timer();
                    timerTask = new BlinkTask(this);
                    timer.schedule(timerTask, 0, 1000);
                }
            }
            else if (state.pendingType == -1) {
                infoText.setText(formatTime(state.status.duration) + "/"
                        + formatTime(0));
            }
            else {
                showCaptureProgress(state);
                // Zero posts a ReloadEvent at once; otherwise BurstCountdownTask ticks every
                // second from now and posts the same event when pendingType reaches zero.
                if (state.pendingType == 0) {
                    cancelTimer();
                    EventBus.getDefault().post(new ReloadEvent());
                }
                else if (timer == null) {
                    timer = new Timer();
                    timerTask = new BurstCountdownTask(this, state);
                    timer.schedule(timerTask, 0, 1000);
                }
            }
        }
    }

    @Override
    public final void setCameraName(String cameraName) {
        cameraNameText.setText(cameraName);
    }

    @Override
    protected final void onReadyChanged(boolean ready) {
        controller.setEnabledState(ready);
    }

    @Override
    public final void showToastRes(int resid) {
        ToastUtils.showResId(resid);
    }

    // 照单张片
    @Override
    public final void onCaptureState(LiveState state) {
        mainButton.setBackgroundResource(R.drawable.selector_liveview_capture);
        // The stopped case reuses the idle layout and info text from onBurstState.
        if (state.isStopped()) {
            onBurstState(state);

            cancelTimer();
        }
        else if (state.isPreparing()) {
            cancelTimer();
            return;
        }
        else if (state.isConnecting()) {
            clearBlur();
            // stateChanged starts a burst: the shot count is reset and BurstCaptureTask runs at
            // once and then every lastStateType ms, which must be positive because Timer.schedule
            // rejects a zero or negative period.
            if (state.stateChanged) {
                setLayoutVisibility(BURST_LAYOUT_FLAGS);
                state.switchCount = 0;
                timer = new Timer();
                timerTask = new BurstCaptureTask(this, state);
                timer.schedule(timerTask, 0, state.lastStateType);
            }
            else {
                setLayoutVisibility(BURST_STOP_LAYOUT_FLAGS);
            }
        }
    }

    @Override
    public final void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public final void setControlsLocked(boolean locked) {
        // Locking disables the side controls and drops the preview touch listener; unlocking
        // reattaches the controller to the preview.
        final boolean enabled = !locked;
        albumButton.setEnabled(enabled);
        settingsButton.setEnabled(enabled);
        timingText.setEnabled(enabled);
        modeList.setEnabled(enabled);
        modeItemList.setEnabled(enabled);
        videoView.setOnTouchListener(locked ? null : controller);
    }

    // 连拍照单
    @Override
    public final void onBurstState(LiveState state) {
        setLayoutVisibility(BURST_IDLE_LAYOUT_FLAGS);
        burstText.setText("");
        // A dirty state defers the info text through pauseDelegate; pendingId -1 shows zero times;
        // otherwise it shows retryCount over pendingId as plain numbers, e.g. 3/10.
        if (state.dirty) {
            pauseDelegate();
        }
        else if (state.pendingId == -1) {
            setInfoText(formatTime(0) + "/" + formatTime(0));
        }
        else {
            setInfoText(Integer.toString(state.retryCount) + "/"
                    + Integer.toString(state.pendingId));
        }
        mainButton.setBackgroundResource(R.drawable.selector_liveview_capture);
    }

    @Override
    public final void showHint(String hint) {
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(hint);
        // setLucencyBackground replaces this black background with the translucent colour.
        videoView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public final void applyLock(boolean _lock) {
        // Locks the side controls and the main button together; lockAll, lockUi and lockInput all
        // call this with true.
        setControlsLocked(_lock);
        setMainButtonLocked(_lock);
    }

    @Override
    public final void lockAll() {
        applyLock(true);
    }

    @Override
    public final void onElapsedState(LiveState state) {
        if (state.isStopped()) {
            setLayoutVisibility(ELAPSED_END_LAYOUT_FLAGS);
            // Stops the running button animation before the static elapsed background replaces it.
            if ((elapsedAnimation != null) && elapsedAnimation.isRunning()) {
                elapsedAnimation.stop();
            }
            mainButton.setBackgroundResource(R.drawable.selector_liveview_elapsed);
        }
        else if (state.isPreparing()) {
            if ((elapsedAnimation != null) && elapsedAnimation.isRunning()) {
                elapsedAnimation.stop();
            }
            return;
        }
        else if (state.isConnecting()) {
            clearBlur();
            setLayoutVisibility(ELAPSED_LAYOUT_FLAGS);
            mainButton.setBackgroundResource(R.drawable.animation_liveview_elapsed);
            // The drawable is read back from the button so it can be started here and stopped on a
            // later stopped or preparing state.
            elapsedAnimation = (AnimationDrawable) mainButton.getBackground();
            if (!elapsedAnimation.isRunning()) {
                elapsedAnimation.start();
            }
        }
    }

    @Override
    public final void playSound(String cx) {
        // Unknown names play nothing; record and elapsed share one sound.
        if ("single".equals(cx)) {
            soundPool.play(soundIds[0], 1, 1, 0, 0, 1);
        }
        else if ("burst".equals(cx)) {
            soundPool.play(soundIds[1], 1, 1, 0, 0, 1);
        }
        else if ("record".equals(cx) || "elapsed".equals(cx)) {
            soundPool.play(soundIds[2], 1, 1, 0, 0, 1);
        }
    }

    @Override
    public final void setMainButtonLocked(boolean _lock) {
        boolean notLock = !_lock;
        mainButton.setEnabled(notLock);
    }

    @Override
    public final boolean isPortrait() {
        return portrait;
    }

    @Override
    public final ImageView getProgressImage() {
        return progressImage;
    }

    @Override
    public final void clearBlur() {
        // Hides the blur layer and drops its bitmap; each connecting branch of the state callbacks
        // calls this.
        blurImage.setVisibility(View.GONE);
        blurImage.setImageBitmap(null);
    }

    @Override
    public final TPModeLayout getModeItemList() {
        return modeItemList;
    }

    @Override
    public final void cancelTimer() {
        // Cancelling discards the timer's scheduled tasks; nulling the field lets the null checks
        // in onRecordState schedule a new task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final TPModeLayout getModeList() {
        return modeList;
    }

    @Override
    public final void setLucencyBackground() {
        // getActivity is null once the fragment is detached, so nothing is changed then.
        if (getActivity() == null) {
            return;
        }
        videoView.setBackgroundColor(getActivity().getResources().getColor(
                R.color.liveview_layout_lucency));
    }

    @Override
    protected final void onSessionDetached() {
        controller.switchToNormal();
    }

    @Override
    public final void showItemList() {
        // Only one of the two mode lists is visible at a time; showModeList switches back.
        modeList.setVisibility(View.GONE);
        modeItemList.setVisibility(View.VISIBLE);
    }

    @Override
    public final TPVideoView getVideoView() {
        return videoView;
    }

    @Override
    public final void showModeList() {
        modeList.setVisibility(View.VISIBLE);
        modeItemList.setVisibility(View.GONE);
    }

    @Override
    public final void clearHint() {
        hintText.setVisibility(View.GONE);
        hintText.setText("");
    }

    @Override
    public final void lockUi() {
        applyLock(true);
    }

    @Override
    protected final void onDestroyed() {
        controller.switchToBurst();
        // The timer is cancelled but the field is kept; the sound pool is released below and
        // cannot play afterwards.
        if (timer != null) {
            uiHandler.removeCallbacks(timerTask);
            timer.cancel();
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    protected final void onDeviceDisconnected() {
        controller.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.flush();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (controller != null) {
            // These static calls run only after createView has built a controller.
            LiveViewController.reset();
        }
    }

    @Override
    public void onStop() {
        Logger.flush();
        if (controller != null) {
            LiveViewController.release();
        }
        super.onStop();
    }

    /**
     * Reads indexes 0 to 3, so every flag array needs four entries.
     */
    private void setLayoutVisibility(boolean[] layoutFlags) {
        burstLayout.setVisibility(layoutFlags[0] ? View.VISIBLE : View.GONE);
        redText.setVisibility(layoutFlags[1] ? View.VISIBLE : View.GONE);
        infoText.setVisibility(layoutFlags[2] ? View.VISIBLE : View.GONE);
        timingText.setVisibility(layoutFlags[3] ? View.VISIBLE : View.GONE);
    }

    // 格式化00:00:00
    static String formatTime(int seconds) {
        // Splits seconds into hours, minutes and seconds, each padded to two digits, e.g. 3725
        // gives 01:02:05; hours above 99 print in full.
        String hour = seconds / 3600 > 9 ? "" + seconds / 3600 : "0" + seconds / 3600;
        String minute =
                seconds % 3600 / 60 > 9 ? "" + seconds % 3600 / 60 : "0" + seconds % 3600 / 60;
        String second =
                seconds % 3600 % 60 > 9 ? "" + seconds % 3600 % 60 : "0" + seconds % 3600 % 60;
        return hour + ":" + minute + ":" + second;
    }

    // 显示拍摄时进度条文字
    private void showCaptureProgress(LiveState liveState) {
        // A dirty state defers the text; pendingType -1 shows zero over zero; otherwise zero over
        // pendingType as seconds, e.g. 90 gives 00:00:00/00:01:30.
        if (liveState.dirty) {
            pauseDelegate();
        }
        else {
            if (liveState.pendingType == -1) {
                setInfoText(formatTime(0) + "/" + formatTime(0));
            }
            else {
                setInfoText(formatTime(0) + "/" + formatTime(liveState.pendingType));
            }
        }

    }

    // 设置录制时间
    private void setInfoText(String string) {
        // The text is always stored; when a deferred refresh holds the tag, the tag is cleared
        // instead of writing, and refreshTask shows the stored text on its next run.
        pendingInfoText = string;
        if (infoText.getTag() != null) {
            infoText.setTag(null);
        }
        else {
            infoText.setText(pendingInfoText);
        }
    }

    private void resumeDelegate() {
        modeList.setVisibility(View.VISIBLE);
        albumButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
    }

    private void pauseDelegate() {
        // Removes any queued refresh so only one is pending, tags infoText to hold off direct
        // writes, and runs refreshTask after 500 ms, which retries each second until setInfoText
        // clears the tag.
        infoText.removeCallbacks(refreshTask);
        infoText.setTag(R.string.liveview_calculate_again);
        infoText.postDelayed(refreshTask, 500);
    }

    @Override
    public final void stopLivePreview() {
        controller.destroy();
    }

    @Override
    public final void lockInput() {
        applyLock(true);
    }

    @Override
    public final LongPressButton getMainButton() {
        return mainButton;
    }

    @Override
    public final ImageView getSettingsButton() {
        return settingsButton;
    }
}
