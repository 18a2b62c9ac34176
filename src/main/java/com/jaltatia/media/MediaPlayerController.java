/*
 * Builds and drives a player for a URL shown on a GLSurfaceView. create returns either this
 * controller, which prepares a native client on a thread named "player cache", or a
 * MediaPlayerWrapper around the platform MediaPlayer. On the controller, play, pause, seekTo, stop
 * and release update PlayState and post numbered commands to playbackHandler: 3 start, 4 pause, 6
 * stop and 7 release. Events reach listeners through uiHandler on the main looper, and each state
 * change refreshes the keep-screen-on flag.
 */
package com.jaltatia.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.jaltatia.media.codec.MediaMarker;
import com.jaltatia.media.codec.MediaSample;
import com.jaltatia.media.codec.PausablePlayback;
import com.jaltatia.media.codec.PlaybackControl;
import com.jaltatia.media.codec.RenderTarget;
import com.jaltatia.media.codec.SnapshotSource;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class MediaPlayerController implements PausablePlayback { 
    public static boolean debugEnabled = false;
    /**
     * Filled by buildStateOrdinalMap; maps PlayState ordinals to the case numbers that seekTo
     * switches on.
     */
    private static int[] stateOrdinalMap;
    
    Uri uri;
    boolean audioEnabled = true; 
    boolean videoEnabled = true; 
    Object[] httpParams;
    long position;  
    long duration;  
    PlaybackControl core; 
    SnapshotSource renderer; 
    PlayState state = PlayState.IDLE;
    private Executor executor;
    
    Context context;
    PlayerHandler playbackHandler; 
    MediaMarker playerBackend; 
    PlayState pendingState;
    WeakReference viewRef;
    SurfaceHolder surfaceHolder;
    private boolean screenLocked;
    /**
     * Built on the main looper; the dispatch methods post events here.
     */
    final PlayerEventHandler uiHandler = new PlayerEventHandler(this, Looper.getMainLooper());
    private final SurfaceHolder.Callback surfaceCallback = new PlayerSurfaceCallback(this);
    /**
     * Starts empty; setOptions replaces its contents.
     */
    final EnumSet<DisplayFlag> options = EnumSet.noneOf(DisplayFlag.class);
    ScaleType scaleType = ScaleType.FIT_CENTER;

    public static PausablePlayback create(String url, Context context, 
            GLSurfaceView glView, boolean audioEnabled, boolean useNative, PlayerListener... listeners) {
        // On the native path, the view's own surface callback is removed from the holder and the
        // controller's callback is registered in its place.
        if(useNative) {
            MediaPlayerController controller = new MediaPlayerController();
            controller.context = context;
            controller.viewRef = new WeakReference(glView);
            SurfaceHolder holder = glView.getHolder();
            holder.removeCallback(glView);
            holder.addCallback(controller.surfaceCallback);
            controller.attachSurface(holder);
            controller.audioEnabled = audioEnabled;
            if (controller.core != null && controller.core instanceof MediaClientJNI) {
                ((MediaClientJNI) controller.core).setStream(controller.audioEnabled, controller.videoEnabled);
            }
            controller.uri = Uri.parse(url);
            if (controller.core != null && controller.core instanceof MediaClientJNI) {
                ((MediaClientJNI) controller.core).resetUrl(url);
            }
            controller = controller.setKeepScreenOn();
            // A new controller is IDLE, so preparation starts here: the state moves to PREPARE
            // before the thread starts, and the listeners are added after it.
            if(PlayState.IDLE == controller.state) {
                if(controller.uri == null) {
                    throw new IllegalArgumentException("didn't set url! prepare fail!");
                }
                logInfo("URL:  " + controller.uri.toString());
                controller.state = PlayState.PREPARE;
                new PrepareThread(controller, "player cache").start();
            }
            for(PlayerListener listener : listeners) {
                controller.uiHandler.addListener(listener);
            }
            return controller; 
        }
        // On the platform path, the wrapper takes the holder and creates a MediaPlayer with its
        // listeners only when it has no phase or its phase has ended.
        glView.getHolder().removeCallback(glView);
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        wrapper.surfaceHolder = glView.getHolder();
        wrapper.surfaceHolder.addCallback(wrapper.progressUpdater);
        wrapper.uri = Uri.parse(url);
        wrapper.useAudioStream = audioEnabled;
        wrapper.screenOnWhilePlaying = true;
        if (PlayState.IDLE == wrapper.state) {
            wrapper.state = PlayState.PREPARE;
            if (wrapper.phase == null || wrapper.phase.isEnded()) {
                wrapper.player = new MediaPlayer();
                wrapper.phase = PlayerPhase.IDLE;
                wrapper.player.setOnCompletionListener(wrapper.completionListener);
                wrapper.player.setOnErrorListener(wrapper.errorListener);
                wrapper.player.setOnPreparedListener(wrapper.preparedListener);
                wrapper.player.setOnVideoSizeChangedListener(wrapper.videoSizeListener);
                wrapper.player.setOnInfoListener(wrapper.infoListener);
                wrapper.player.setOnBufferingUpdateListener(wrapper.bufferingListener);
            }
        }
        for(PlayerListener listener : listeners) {
            wrapper.eventHandler.addListener(listener);
        }
        return wrapper;
    }

    MediaPlayerController attachSurface(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        updateScreenOn();
        return this;
    }

    /**
     * With no playback handler yet, or with its ready flag set, the command goes to uiHandler as
     * message -1 with the command in arg1, delayed 20 ms. Otherwise the handler receives it with
     * the command as what.
     */
    void postToHandler(int type, Object message) {
        PlayerHandler handler = playbackHandler; 
        if(handler == null || handler.ready) {
            dispatchMessageArgs(-1, message, type); 
        }
        else {
            handler.sendMessage(handler.obtainMessage(type, message));
        }
    }

    /**
     * One int becomes arg1, two or more fill arg1 and arg2, and any more are ignored. Type -1 is
     * sent 20 ms late and every other type is sent at once.
     */
    private void dispatchMessage(int type, Object message, Bundle data, int... arg) {
        if (uiHandler != null) {
            Message msg;
            if (arg != null && arg.length > 0) {
                if (1 == arg.length) {
                    msg = uiHandler.obtainMessage(type, arg[0], 0, message);
                }
                else {
                    msg = uiHandler.obtainMessage(type, arg[0], arg[1], message); 
                }
            } 
            else {
                msg = uiHandler.obtainMessage(type, message);
            }
            msg.setData(data);
            if (-1 != type) {
                uiHandler.sendMessage(msg);
            }
            else {
                uiHandler.sendMessageDelayed(msg, 20);
            }
        }
    }

    void dispatchMessageArgs(int type, Object message, int... arg) {
        dispatchMessage(type, message, null, arg);
    }

    /**
     * Builds a VideoDecoder on the source handler's looper and swaps its stream in for the source
     * stream. With video off and audio on, the renderer reads the audio sample instead. The
     * renderer is registered before the new stream is added with sync set to true.
     */
    static void startVideoStream(MediaPlayerController controller, StreamHandler sourceHandler) {
        MediaSample videoBuffer = ((MediaClientJNI) controller.core).getVideoBuffer();
        MediaSample audioBuffer = ((MediaClientJNI) controller.core).getAudioBuffer();
        GLSurfaceView view = controller.viewRef != null ? (GLSurfaceView) controller.viewRef.get() : null;
        boolean fitXY = controller.scaleType == ScaleType.FIT_XY;
        VideoDecoder videoRenderer = new VideoDecoder(videoBuffer, view, fitXY);
        StreamHandler videoHandler = new StreamHandler(controller, sourceHandler.getLooper(), videoRenderer, "video");
        videoHandler.setArgs(new Object[]{controller.surfaceHolder});
        if (!controller.videoEnabled && controller.audioEnabled) {
            videoRenderer.renderQueue = audioBuffer;
        }
        controller.playbackHandler.renderers.add(new RenderTarget[]{videoRenderer});
        controller.playbackHandler.removeStream(sourceHandler);
        controller.playbackHandler.addStreamAndSync(videoHandler, true);
    }

    static void dispatchEvent(MediaPlayerController controller, Object message, Bundle data, int[] arg) {
        // Listener events travel as message 5.
        controller.dispatchMessage(5, message, data, arg);
    }

    /**
     * Joins the parts with no separator, and logs only when debugEnabled is set.
     */
    static void logError(String... info) {
        if(debugEnabled) {
            StringBuilder oneLine = new StringBuilder();
            for (String line : info) {
                oneLine.append(line);
            }
            Log.e("TPMediaPlayer", oneLine.toString());
        }
    }

    static void logInfo(String... info) {
        if(debugEnabled) {
            StringBuilder oneLine = new StringBuilder();
            for (String line : info) {
                oneLine.append(line);
            }
            Log.i("TPMediaPlayer", oneLine.toString());
        }
    }

    static void notifyPosition(MediaPlayerController controller) {
        controller.uiHandler.reportPosition(controller.position);
    }

    /**
     * The flag is on only when setKeepScreenOn has been called and the state reports playing;
     * without a holder nothing changes.
     */
    void updateScreenOn() {
        if (surfaceHolder != null) {
            boolean  isScreenOn = screenLocked;
            if (isScreenOn && state.isPlaying()) {
                isScreenOn = true;
            } 
            else {
                isScreenOn = false;
            }
            surfaceHolder.setKeepScreenOn(isScreenOn);
        }
    }

    /**
     * Built on first use. Each NoSuchFieldError guard leaves its slot at 0, and seekTo matches no
     * case for 0. IDLE maps to 1, which also has no case, so seeking from IDLE does nothing.
     */
    private static int[] buildStateOrdinalMap() {
        int[] map = stateOrdinalMap;
        if(map == null) {
            map = new int[PlayState.values().length];
            try {
                map[PlayState.IDLE.ordinal()] = 1;
            }
            catch(NoSuchFieldError e) {
            }
            try {
                map[PlayState.PAUSE.ordinal()] = 4;
            }
            catch(NoSuchFieldError noSuchfieldError) {
            }
            try {
                map[PlayState.PLAY.ordinal()] = 3;
            }
            catch(NoSuchFieldError e) {
            }
            try {
                map[PlayState.PREPARE.ordinal()] = 2;
            }
            catch(NoSuchFieldError e) {
            }
            try {
                map[PlayState.STOP.ordinal()] = 5;
            }
            catch(NoSuchFieldError noSuchFieldError) {
            }
            stateOrdinalMap = map;
        }
        return map;
    }

    static void clearHttpParams(MediaPlayerController controller) {
        controller.httpParams = null;
    }

    public final MediaPlayerController setKeepScreenOn() {
        screenLocked = true;
        updateScreenOn();
        return this;
    }

    public final MediaPlayerController setHttpTimeout(long timeout) {
        // Only slot 5 carries the timeout, and the other slots are fixed. The array reaches the
        // native client only when core already is one.
        httpParams = new Object[6];
        httpParams[0] = false;
        httpParams[1] = 0;
        httpParams[2] = null;
        httpParams[3] = null;
        httpParams[4] = null;
        httpParams[5] = timeout;
        if(core != null && core instanceof MediaClientJNI) {
            ((MediaClientJNI)core).setHttpParams(httpParams);
        }
        return this;
    }
    
    public final MediaPlayerController addListener(PlayerListener listener) {
        uiHandler.addListener(listener);
        return this;
    }
    
    public final MediaPlayerController setOptions(DisplayFlag... options) {
        // null keeps the current options, while an empty array clears them.
        if(options != null) {
            this.options.clear();
            for(DisplayFlag option : options) {
                this.options.add(option);
            }
        }
        return this;
    }

    @Override
    public final long getPosition() {
        return position;
    }

    @Override
    public final boolean isPlaying() {
        boolean playing = false;
        PlayerHandler hander = playbackHandler;
        // Needs state PLAY and a handler whose streams all report prepared, so this stays false
        // after play() until preparation finishes.
        if (PlayState.PLAY == state && hander != null && hander.allPrepared()) {
            playing = true;
        }
        return playing;
    }

    @Override
    public final void pause2() {
        // Created on the first call; later snapshot tasks run one at a time on its single thread.
        if(executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new SnapshotTask(this));
    }

    @Override
    public final long getDuration() {
        return duration;
    }

    @Override
    public final void pause() {
        // canPause decides which states accept a pause.
        if (state.canPause()) {
            state = PlayState.PAUSE;
            postToHandler(4, null); // pause 
            updateScreenOn();
        }
    }

    @Override
    public final void play() {
        // Accepted only from states that isPreparingOrStopped allows; start is posted with no
        // position.
        if (state.isPreparingOrStopped()) {
            state = PlayState.PLAY;
            postToHandler(3, null); // start 
            updateScreenOn();
        }
    }

    @Override
    public final void release() {
        // A no-op when IDLE. Command 7 quits the handler's looper once the session is stopped.
        if (PlayState.IDLE != state) {
            state = PlayState.IDLE;
            PlayerHandler hander = playbackHandler;
            if (hander != null) {
                postToHandler(7, null);
            }
        }
    }

    @Override
    public final void seekTo(long tmPosition) {
        // From PLAY this posts a pause and falls through to post start with the target position,
        // so a seek is a pause followed by a restart. PREPARE, PAUSE and STOP post only the start.
        switch (buildStateOrdinalMap()[state.ordinal()]) {
            case 3: // PLAY state, need pause first
                state = PlayState.PAUSE;
                postToHandler(4, null); // pause 
            case 2: // PREPARE
            case 4: // PAUSE
            case 5: // STOP
                state = PlayState.PLAY;
                postToHandler(3, Long.valueOf(tmPosition)); // start    
                updateScreenOn();
                break;
        }
    }

    @Override
    public final void stop() {
        // Accepted only from playing or paused states.
        if (state.isPlayingOrPaused()) {
            state = PlayState.STOP;
            postToHandler(6, null); // stop 
            updateScreenOn();
        }
    }

    @Override
    public final void stopRecord() {
        // Does nothing until a core is attached.
        if (core != null) {
            core.stopRecord();
        }
    }
}
