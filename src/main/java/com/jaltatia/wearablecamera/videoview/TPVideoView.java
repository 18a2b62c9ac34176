/*
 * Plays a video source on a GLSurfaceView through a PausablePlayback player and keeps a
 * VideoControlPanel and a VideoListener in step with it. setVideoSource releases any current
 * player and builds a new one with the shared MediaCallback, which routes player events back into
 * the protected on* methods. Each of those updates state where needed and then notifies the panel
 * before the listener. Start, pause and stop work the other way round: the player is driven first,
 * then the panel and listener are told. The stored video size drives the aspect fit in onMeasure
 * and the resize in toggleOrientation.
 */
package com.jaltatia.wearablecamera.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jaltatia.media.DisplayFlag;
import com.jaltatia.media.MediaPlayerController;
import com.jaltatia.media.MediaPlayerWrapper;
import com.jaltatia.media.PlayError;
import com.jaltatia.media.PlayerListener;
import com.jaltatia.media.codec.PausablePlayback;

import java.lang.reflect.Field;

public class TPVideoView extends GLSurfaceView implements MediaPlayerControl {
    /**
     * Default video size until real dimensions arrive. toggleOrientation treats a size still equal
     * to 1920x1088 as unknown and skips the resize.
     */
    private final int maxWidth = 1920;
    private final int maxHeight = 1088;
    /**
     * In toggleOrientation 0 means landscape and any other value portrait; it starts as portrait.
     */
    public int videoOrientation = 1;
    private PausablePlayback mediaPlayer;
    /**
     * Passed to each player built in setVideoSource, so a replacement player reports to the same
     * methods.
     */
    private PlayerListener mediaCallback = new MediaCallback(this);
    private String videoSource;
    private VideoControlPanel controlPanel;
    private Context context;
    private VideoListener videoListener;
    private AudioManager audioManager;
    private boolean blackOnStop;
    private ControlPanelShowListener showListener;
    private int videoWidth;
    private int videoHeight;
    private boolean hardwareDecodeDisabled;
    private boolean useTPMediaPlayer;
    /**
     * Given to setHttpTimeout on a MediaPlayerController when a source is set; it is zero until
     * setHttpPlaybackDuration is called.
     */
    private long httpPlaybackDuration;

    public TPVideoView(Context context) {
        super(context);
        this.initView(context);
    }

    public TPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * Shared by both constructors. A MediaPlayerController is created up front so that playback
     * calls have a player before any source is set, and the view also takes focus.
     */
    private void initView(Context context) {
        this.videoWidth = maxWidth;
        this.videoHeight = maxHeight;
        this.context = context;

        this.useTPMediaPlayer = true;
        // GLSurfaceView registers itself on its holder when it is built. Removing it means surface
        // create, change and destroy events no longer reach it through the holder.
        getHolder().removeCallback(this);
        this.mediaPlayer = new MediaPlayerController();
        this.hardwareDecodeDisabled = false;

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // GLSurfaceView's pause/resume fail before its GL thread exists, so check the private field first
    private static boolean isGlThreadRunning(GLSurfaceView view) {
        try {
            Field glThreadField = GLSurfaceView.class.getDeclaredField("mGLThread");
            glThreadField.setAccessible(true);
            boolean running;
            if (glThreadField.get(view) != null) {
                running = true;
            } else {
                running = false;
            }

            return running;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Binds the panel to this view and anchors it to the parent ViewGroup. When the view is not
     * attached, or its parent is not a ViewGroup, the anchor is null. Called after the panel is
     * set and after each new player is built.
     */
    private void updateControlPanel() {
        if (this.controlPanel != null) {
            this.controlPanel.setMediaPlayerControl(this);
            ViewGroup anchor;
            if (this.getParent() instanceof ViewGroup) {
                anchor = (ViewGroup) this.getParent();
            } else {
                anchor = null;
            }

            this.controlPanel.setAnchorView(anchor);
            this.controlPanel.setEnabled(true);
        }

    }

    @Override
    public final void start() {
        this.mediaPlayer.play();
        if (this.controlPanel != null) {
            this.controlPanel.onStart();
        }

        if (this.videoListener != null) {
            this.videoListener.onStart();
        }

    }

    /**
     * Stores the size that onMeasure uses and requests a new layout pass. onVideoSizeChanged sets
     * the same fields but does not request layout.
     */
    public final void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.requestLayout();
    }

    @Override
    public final void seekTo(long position) {
        this.mediaPlayer.seekTo(position);
    }

    /**
     * Frames go only to the listener; the panel receives none.
     */
    protected final void onVideoFrame(Bitmap bitmap) {
        if (videoListener != null) this.videoListener.onVideoFrame(bitmap);

    }

    /**
     * Reached from MediaCallback.onPlayerReady with the player that has become ready.
     */
    protected final void onMediaInfo(PausablePlayback player) {
        if (this.controlPanel != null) {
            this.controlPanel.onMediaInfo(player);
        }

        if (this.videoListener != null) {
            this.videoListener.onMediaInfo(player);
        }

    }

    /**
     * Reached from MediaCallback.onError; the error goes to the panel first and then to the
     * listener.
     */
    protected final void onPlayerStatus(PlayError error) {
        if (this.controlPanel != null) {
            this.controlPanel.onPlayerStatus(error);
        }

        if (this.videoListener != null) {
            this.videoListener.onPlayerStatus(error);
        }

    }

    /**
     * A null panel makes updateControlPanel do nothing, and the panel notifications in the
     * playback and on* methods are skipped.
     */
    public final void setControlPanel(VideoControlPanel video_control_panel) {
        this.controlPanel = video_control_panel;
        this.updateControlPanel();
    }

    /**
     * Read only in setVideoSource, so it must be set before the source for it to take effect.
     */
    public final void setHardwareDecodeDisabled(boolean disabled) {
        this.hardwareDecodeDisabled = disabled;
    }

    @Override
    public final void pause() {
        this.mediaPlayer.pause();
        if (this.controlPanel != null) {
            this.controlPanel.onPause();
        }

        if (this.videoListener != null) {
            this.videoListener.onPause();
        }

    }

    /**
     * The first argument is stored as the height and the second as the width, and both are passed
     * on in that same order. No layout is requested here; setVideoSize and toggleOrientation do
     * that.
     */
    protected final void onVideoSizeChanged(int height, int width) {
        this.videoWidth = width;
        this.videoHeight = height;
        if (this.controlPanel != null) {
            this.controlPanel.onVideoSizeChanged(height, width);
        }

        if (this.videoListener != null) {
            this.videoListener.onVideoSizeChanged(height, width);
        }

    }

    @Override
    public final void stop() {
        this.mediaPlayer.stop();
        if (this.controlPanel != null) {
            this.controlPanel.onStop();
        }

        if (this.videoListener != null) {
            this.videoListener.onStop();
        }

    }

    @Override
    public final boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    @Override
    public final void toggleOrientation() {
        if (this.videoOrientation != 0) {
            ((Activity) this.context).setRequestedOrientation(0);
            this.videoOrientation = 0;
            if (this.videoWidth != maxWidth || this.videoHeight != maxHeight) {
                this.setVideoSize(this.videoWidth, this.videoHeight);
            }
        } else {
            ((Activity) this.context).setRequestedOrientation(1);
            this.videoOrientation = 1;
            if (this.videoWidth != maxWidth || this.videoHeight != maxHeight) {
                this.setVideoSize(this.videoWidth, this.videoHeight);
            }
        }

    }

    /**
     * Only a MediaPlayerController is told to keep the screen on; other player types are left as
     * they are.
     */
    public final void initPlayer() {
        if (this.mediaPlayer instanceof MediaPlayerController) {
            ((MediaPlayerController) this.mediaPlayer).setKeepScreenOn();
        }

    }

    /**
     * Stops the panel's progress updates and auto-hide before releasing the player, then clears
     * the field. Every player-backed method needs a new setVideoSource before it can be used
     * again.
     */
    public final void releasePlayer() {
        if (this.controlPanel != null) {
            this.controlPanel.stopProgressUpdates();
            this.controlPanel.cancelAutoHide();
        }

        if (this.mediaPlayer != null) {
            if (this.mediaPlayer instanceof MediaPlayerWrapper) {
                ((MediaPlayerWrapper) this.mediaPlayer).addListener(this.mediaCallback);
            }

            if (this.mediaPlayer instanceof MediaPlayerController) {
                ((MediaPlayerController) this.mediaPlayer).addListener(this.mediaCallback);
            }

            this.mediaPlayer.release();
        }

        this.mediaPlayer = null;
    }

    public VideoControlPanel getControlPannel() {
        return this.controlPanel;
    }

    @Override
    public long getCurrentPosition() {
        return this.mediaPlayer.getPosition();
    }

    @Override
    public long getDuration() {
        return this.mediaPlayer.getDuration();
    }

    /**
     * Stream 3 is AudioManager.STREAM_MUSIC; getVolum reads the same stream.
     */
    public int getMaxVol() {
        return this.audioManager.getStreamMaxVolume(3);
    }

    public int getVideoOrientation() {
        return this.videoOrientation;
    }

    public int getVolum() {
        return this.audioManager.getStreamVolume(3);
    }

    public final void resumePlayback() {
        this.mediaPlayer.pause2();
    }

    /**
     * Requires setControlPanel to have been called with a non-null panel, and so does
     * hideControlPanel.
     */
    public final void showControlPanel() {
        this.controlPanel.show();
    }

    public final void hideControlPanel() {
        this.controlPanel.hide();
    }

    /**
     * Reached from MediaCallback.onCompletion when playback reaches the end.
     */
    protected final void onPlaybackComplete() {
        if (this.controlPanel != null) {
            this.controlPanel.onFinish();
        }

        if (this.videoListener != null) {
            this.videoListener.onFinish();
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        accessibilityEvent.setClassName(TPVideoView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TPVideoView.class.getName());
    }

    // Fits the view to the video's aspect ratio within the given measure specs
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a size is known, this falls back to getDefaultSize with the stored video size. A
        // zero or negative dimension skips the aspect fit.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int videoWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int videoHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST. With both sides
            // exact, the limiting side is kept and the other shrinks. For example, a 1920x1080
            // video in an exact 1080x1920 box compares 1920*1920 with 1080*1080, so the height
            // becomes 1080*1080/1920 = 607 and the width stays 1080.
            if (videoWidthMode == 1073741824 && videoHeightMode == 1073741824) {
                if (videoWidth * height < videoHeight * widthSize) {
                    // The video is relatively narrower than the box, so the full height is kept
                    // and the width is scaled. For example, 640x480 in 1920x1080 gives a width of
                    // 640*1080/480 = 1440.
                    width = videoWidth * height / videoHeight;
                } else if (videoWidth * height > videoHeight * widthSize) {
                    height = videoHeight * widthSize / videoWidth;
                    width = widthSize;
                } else {
                    width = widthSize;
                }
            } else if (videoWidthMode == 1073741824) {
                // Only the width is exact, so the height follows the aspect ratio. If that height
                // would exceed an AT_MOST limit, the spec's height is kept instead.
                int tmpHeight = videoHeight * widthSize / videoWidth;
                if (videoHeightMode == Integer.MIN_VALUE && tmpHeight > height) {
                    width = widthSize;
                } else {
                    height = tmpHeight;
                    width = widthSize;
                }
            } else if (videoHeightMode == 1073741824) {
                // Only the height is exact, so the width follows the aspect ratio and is clamped
                // to an AT_MOST width limit.
                width = videoWidth * height / videoHeight;
                if (videoWidthMode == Integer.MIN_VALUE && width > widthSize) {
                    width = widthSize;
                }
            } else {
                // Neither side is exact: start from the video's own size, then scale down to fit
                // each AT_MOST limit in turn.
                width = videoWidth;
                int fitHeight = videoHeight;
                if (videoHeightMode == Integer.MIN_VALUE && fitHeight > height) {
                    width = videoWidth * height / videoHeight;
                    fitHeight = height;
                }

                if (videoWidthMode == Integer.MIN_VALUE && width > widthSize) {
                    fitHeight = videoHeight * widthSize / videoWidth;
                    width = widthSize;
                }

                if (fitHeight < height && width < widthSize) {
                    if (widthSize * fitHeight > width * height) {
                        width = height * widthSize / height;
                    } else if (widthSize * fitHeight < width * height) {
                        height = height * widthSize / widthSize;
                        width = widthSize;
                    } else {
                        height = fitHeight;
                    }
                } else {
                    height = fitHeight;
                }
            }
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    public void onPause() {
        if (isGlThreadRunning(this)) {
            super.onPause();
        }

    }

    @Override
    public void onResume() {
        if (isGlThreadRunning(this)) {
            super.onResume();
        }

    }

    /**
     * Read only in setVideoSource, where a MediaPlayerController is given DISPLAY_BLACK_WHEN_STOP;
     * set it before the source.
     */
    public void setBlackOnStop(boolean blackOnStop) {
        this.blackOnStop = blackOnStop;
    }

    public void setHttpPlaybackDuration(long httpPlaybackDuration) {
        this.httpPlaybackDuration = httpPlaybackDuration;
    }

    /**
     * Stored here and passed straight to the panel, so a panel must already be set.
     */
    public void setOnControlPannelShowListener(ControlPanelShowListener showListener) {
        this.showListener = showListener;
        this.controlPanel.setOnControlPannelShowListener(this.showListener);
    }

    /**
     * Passed to MediaPlayerController.create on the next setVideoSource. initView sets it to true
     * by default.
     */
    public void setUseTPMediaPlayer(boolean useTPMediaPlayer) {
        this.useTPMediaPlayer = useTPMediaPlayer;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Stores the opposite value and then toggles, so the end state is the requested one. A value
     * of 0 ends as landscape 0, and any non-zero value, such as 2, ends as portrait 1.
     */
    public void setVideoOrientation(int orientation) {
        this.videoOrientation = orientation != 0 ? 0 : 1;
        this.toggleOrientation();
    }

    /**
     * A null source is stored but leaves the current player in place. Otherwise the old player is
     * released first and a new one is built with the shared callback. The HTTP timeout and the
     * black-on-stop option are applied only when the result is a MediaPlayerController. The panel
     * is then bound to the new player.
     */
    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
        if (this.videoSource != null) {
            this.releasePlayer();
            // Audio is played unless setHardwareDecodeDisabled(true) was called.
            this.mediaPlayer = MediaPlayerController.create(this.videoSource, this.getContext(), this, !this.hardwareDecodeDisabled, this.useTPMediaPlayer, this.mediaCallback);
            if (this.mediaPlayer instanceof MediaPlayerController) {
                ((MediaPlayerController) this.mediaPlayer).setHttpTimeout(httpPlaybackDuration);
                if (this.blackOnStop) {
                    ((MediaPlayerController) this.mediaPlayer).setOptions(new DisplayFlag[]{DisplayFlag.DISPLAY_BLACK_WHEN_STOP});
                }
            }

            this.updateControlPanel();
        }

    }
}
