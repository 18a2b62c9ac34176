/*
 * Playback control overlay that binds its buttons, seek bars and time labels from an inflated
 * layout and reflects player callbacks in the play/pause icon and progress display. Timed
 * behaviour runs through messageHandler: each show schedules a hide after five seconds, and
 * progress refreshes once per second while updatingProgress is set. The play button, seek bar and
 * volume bar listeners each hold this panel and call back into it. setAnchorView must run before
 * show can attach the panel to its anchor.
 */
package com.jaltatia.wearablecamera.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltatia.media.PlayError;
import com.jaltatia.media.codec.PausablePlayback;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.view.MediaTimePopupWindow;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.Formatter;
import java.util.Locale;

/**
 * 播放控制面板
 */
public class VideoControlPanel extends FrameLayout implements VideoListener
{
    /**
     * Read by the handler's tick: when true, playback is stopped once less than one second
     * remains.
     */
    protected static boolean autoComplete = false;

    protected ViewGroup anchorView;
    protected ControlPanelShowListener showListener;
    protected Context context;
    /**
     * True while this panel is added to anchorView. It stops show from adding the panel twice and
     * lets hide remove it only once.
     */
    protected boolean attached;

    protected ViewGroup controllerLayout;
    protected VerticalSeekBar volumeSeekBar;
    protected LinearLayout volumeLayout;
    protected ImageButton pauseButton;
    protected SeekBar progressSeekBar;
    protected TextView durationText;
    protected TextView currentTimeText;
    protected boolean volumeVisible = true;

    protected final int millisPerSecond = 1000;

    protected long currentPosition = 0;
    protected long duration = 0;
    /**
     * Set by onMediaInfo and cleared by stopProgressUpdates. The handler keeps rescheduling
     * progress ticks only while this is true, and isPlaying reports it.
     */
    protected boolean updatingProgress;

    protected final String shortTimeFormat = "%02d:%02d";

    protected final String longTimeFormat = "%d:%02d:%02d";

    /**
     * Both are created in bindViews. Because the formatter writes into formatBuilder, formatTime
     * clears the builder before each use.
     */
    protected Formatter formatter;
    protected StringBuilder formatBuilder;

    protected MediaPlayerControl mediaControl;

    protected View inflatedView;

    protected int dragStartPosition = 0;
    protected int dragEndPosition = 0;
    public MediaTimePopupWindow previewPopup;
    protected Handler messageHandler = new ControlPanelHandler(this);
    protected View.OnClickListener pauseClickListener = new PlayPauseClickListener(this);
    protected View.OnClickListener controllerClickListener = new ControllerClickListener(this);
    protected SeekBar.OnSeekBarChangeListener progressChangeListener = new ProgressChangeListener(this);
    protected SeekBarListener volumeChangeListener = new PanelTouchHandler(this);

    public VideoControlPanel(Context context)
    {
        super(context);
        this.context = context;
    }



    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour when it is zero. For
     * example, 3725000 gives "1:02:05" and 65000 gives "01:05". It needs bindViews to have run
     * first.
     */
    final String formatTime(int timeMs)
    {
        int seconds = timeMs / 1000;
        int sec = seconds % 60;
        int min = seconds / 60 % 60;
        int hour = seconds / 3600;

        // Formatter appends, so without this reset each result would follow the previous ones in
        // the shared builder.
        formatBuilder.setLength(0);
        return hour > 0 ? formatter.format("%d:%02d:%02d", hour, min, sec)
                .toString() : formatter.format("%02d:%02d", min, sec).toString();
    }

    private void refreshTimeDisplay()
    {
        Handler mainThreadHandler = messageHandler;
        // Message 5 makes the handler show the full duration and a full bar.
        mainThreadHandler.sendEmptyMessage(5);
    }

    /**
     * Returns an x offset in pixels: the current-time label width plus the bar width scaled by
     * progress. For example, label 60, bar 400 and progress 500 of 1000 give 60 + 200 = 260.
     */
    public final int getThumbX(int seekBarProgress)
    {
        int xWithoutPadding = currentTimeText.getWidth();
        int maxProportionWidth = progressSeekBar.getWidth() * seekBarProgress;
        return xWithoutPadding + maxProportionWidth / progressSeekBar.getMax();
    }

    @Override
    public final void onStart()
    {
        pauseButton.setImageResource(R.drawable.icon_album_media_controller_pause);
    }



    @Override
    public final void onVideoSizeChanged(int w, int h){}

    @Override
    public final void onVideoFrame(Bitmap bitmap){}

    /**
     * Controls missing from the layout stay null, which is why later code checks them. Both seek
     * bars get a range of 0 to 1000.
     */
    protected void bindViews(View inflatedView)
    {
        controllerLayout = (LinearLayout) inflatedView.findViewById(R.id.play_controller);
        volumeSeekBar = (VerticalSeekBar) inflatedView.findViewById(R.id.media_vol_progress);
        volumeLayout = (LinearLayout) inflatedView.findViewById(R.id.vol_lin);
        if (volumeSeekBar != null)
        {
            volumeSeekBar.setMax(1000);
            volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        }
        pauseButton = (ImageButton) inflatedView.findViewById(R.id.pause);
        if (pauseButton != null)
        {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }
        progressSeekBar = (SeekBar) inflatedView.findViewById(R.id.mediacontroller_progress);
        if (progressSeekBar != null)
        {
            if (progressSeekBar instanceof SeekBar)
            {
                SeekBar seeker = progressSeekBar;
                seeker.setOnSeekBarChangeListener(progressChangeListener);
            }
            progressSeekBar.setMax(1000);
        }
        durationText = (TextView) inflatedView.findViewById(R.id.time);
        currentTimeText = (TextView) inflatedView.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    @Override
    public final void onMediaInfo(PausablePlayback mediaPlayer)
    {
        // Clearing first removes any pending tick, so only one refresh loop runs after this
        // restart.
        stopProgressUpdates();
        updatingProgress = true;

        Handler mainThreadHandler = messageHandler;
        // An immediate tick fills in the labels and starts the once-per-second loop.
        mainThreadHandler.sendEmptyMessage(2);

        pauseButton.setImageResource(R.drawable.icon_album_media_controller_pause);
    }

    @Override
    public final void onPlayerStatus(PlayError status)
    {
        // Any reported player status stops playback.
        mediaControl.stop();
    }

    @Override
    public final void onPause()
    {
        pauseButton.setImageResource(R.drawable.icon_album_media_controller_play);
        stopProgressUpdates();
    }

    @Override
    public final void onStop()
    {
        pauseButton.setImageResource(R.drawable.icon_album_media_controller_play);
        stopProgressUpdates();
        // Stop and finish both cancel ticks first, so none can overwrite the full duration that
        // message 5 then shows.
        refreshTimeDisplay();
    }

    @Override
    public final void onFinish()
    {
        pauseButton.setImageResource(R.drawable.icon_album_media_controller_play);
        stopProgressUpdates();
        refreshTimeDisplay();
    }

    protected View inflateController()
    {
        // 获取控制面板布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setAnchorView adds it as this panel's child.
        inflatedView = inflater.inflate(R.layout.media_controller, null);
        bindViews(inflatedView);

        return inflatedView;
    }

    public final void startPlayback()
    {
        if (inflatedView != null && pauseButton != null && mediaControl != null)
        {
            mediaControl.start();
        }
    }

    public final boolean isPlaying()
    {
        return updatingProgress;
    }

    public final void stopProgressUpdates()
    {
        updatingProgress = false;
        messageHandler.removeMessages(2);
    }

    public final void show()
    {
        showAndAutoHide();
    }

    public final void showAndAutoHide()
    {
        // Attaches to the anchor at most once, full width at its bottom.
        if (!attached && anchorView != null)
        {
            if (pauseButton != null)
            {
                pauseButton.requestFocus();
            }

            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            anchorView.addView(this, tlp);
            attached = true;
        }

        if (showListener != null)
        {
            showListener.onVisibilityChanged(true);
        }

        messageHandler.sendEmptyMessage(3);
        Message msg = messageHandler.obtainMessage(1);
        int timeout = 5000;
        if (timeout != 0L)
        {
            // Removing the pending hide first restarts the five-second countdown on each call
            // instead of stacking several hides.
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public final boolean isShowing()
    {
        return attached;
    }

    public final void hideVolume()
    {
        volumeVisible = false;
        // Reached from handler message 4; relies on bindViews having found volumeLayout.
        volumeLayout.setVisibility(View.GONE);
    }

    public final void hide()
    {
        if (anchorView != null && attached)
        {
            // Any IllegalArgumentException in this block is logged, and attached is cleared either
            // way, so a later show can attach again.
            try
            {
                //通知控制面板可见性改变
                if (showListener != null)
                    showListener.onVisibilityChanged(false);

                anchorView.removeView(this);
                messageHandler.removeMessages(3);
            }
            catch (IllegalArgumentException ex)
            {
                Logger.warn("VideoControlPannel", "already removed");
            }
            attached = false;
        }
    }

    /**
     * Caches the player's position and duration, sets the bar in per-mille and writes both labels.
     * It returns the position so the handler can schedule the next tick. For example, 30000 of
     * 120000 ms sets progress 250. It returns 0 and changes nothing when no player control is set.
     */
    public final long updateProgress()
    {
        if (mediaControl == null)
            return 0;

        currentPosition = mediaControl.getCurrentPosition();
        duration = mediaControl.getDuration();
        int progress;
        if (progressSeekBar != null)
        {
            //得到进度条的滑动比例
            if (duration > 0)
            {
                progress = (int) (millisPerSecond * currentPosition / duration);
                progressSeekBar.setProgress(progress);
            }
        }
        //格式化播放时间
        String total = CommonUtils.formatDuration(duration);

        if (durationText != null)
        {
            durationText.setText(total);
        }
        if (currentTimeText != null)
        {
            //当前时间
            String time = currentPosition < duration ? formatTime((int) currentPosition) : total;
            currentTimeText.setText(time);
        }

        return currentPosition;
    }

    public final void playNext()
    {
        if (mediaControl != null)
            mediaControl.toggleOrientation();
    }

    /**
     * Cancels pending messages 3 and 1, so a panel already shown stays until it is hidden some
     * other way.
     */
    public final void cancelAutoHide()
    {
        Handler mainThreadHandler = messageHandler;
        mainThreadHandler.removeMessages(3);
        Handler mainThreadHandler2 = messageHandler;
        mainThreadHandler2.removeMessages(1);
    }

    @Override
    public void onFinishInflate()
    {
        if (inflatedView != null)
        {
            bindViews(inflatedView);
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        // Trackball input shows the panel but is not consumed.
        showAndAutoHide();
        return false;
    }

    /**
     * Replaces this panel's children with a freshly inflated controller that fills it, then fills
     * in the time labels. The anchor is only stored here; show adds the panel to it.
     */
    public void setAnchorView(ViewGroup viewGroup)
    {
        anchorView = viewGroup;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
        removeAllViews();
        View v = inflateController();
        addView(v, frameParams);
        v.requestFocus();
        updateProgress();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Each control found by bindViews takes the new enabled state before the panel itself
        // does.
        if (controllerLayout != null)
        {
            controllerLayout.setEnabled(enabled);
        }
        if (pauseButton != null)
        {
            pauseButton.setEnabled(enabled);
        }
        if (volumeSeekBar != null)
        {
            volumeSeekBar.setEnabled(enabled);
        }
        if (volumeLayout != null)
        {
            volumeLayout.setEnabled(enabled);
        }

        if (progressSeekBar != null)
        {
            progressSeekBar.setEnabled(enabled);
        }
        if (durationText != null)
        {
            durationText.setEnabled(enabled);
        }
        if (currentTimeText != null)
        {
            currentTimeText.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl)
    {
        mediaControl = mediaPlayerControl;
    }

    public void setOnControlPannelShowListener(ControlPanelShowListener listener)
    {
        showListener = listener;
    }
}
