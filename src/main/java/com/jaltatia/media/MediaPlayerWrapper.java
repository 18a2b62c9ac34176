/*
 * Adapts android.media.MediaPlayer to PausablePlayback by tracking two states: state is the
 * requested PlayState, and phase is where the MediaPlayer itself stands in its lifecycle. play,
 * pause, stop and seekTo change state, then touch the player only when phase allows it.
 * startPlayback walks phase from idle through initialized and preparing to started in one pass, as
 * far as the current phase permits. Events go out through postMessage to an EventHandler on the
 * main looper, which holds the added PlayerListeners. A seek requested before preparation waits in
 * seekPosition until the first start once prepared.
 */
package com.jaltatia.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.jaltatia.media.codec.PausablePlayback;

public final class MediaPlayerWrapper implements PausablePlayback {
	
	/**
	 * Pending seek in milliseconds, reset to 0 once applied or when play() is called.
	 */
	private int seekPosition;
	/**
	 * Lazy table from PlayState ordinal to the codes seekTo switches on: IDLE 1, PREPARE 2, PLAY
	 * 3, PAUSE 4, STOP 5; other states stay 0.
	 */
	private static int[] stateOrdinals;
	
	MediaPlayer player;
	Uri uri;
	SurfaceHolder surfaceHolder;
	PlayerPhase phase;
	boolean useDisplay;
	boolean useAudioStream;
	boolean screenOnWhilePlaying;


    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(MediaPlayerWrapper.this); 
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
    MediaPlayer.OnCompletionListener completionListener = new CompletionListener(MediaPlayerWrapper.this);
    MediaPlayer.OnInfoListener infoListener = new InfoListener(MediaPlayerWrapper.this);
    MediaPlayer.OnErrorListener errorListener = new ErrorListener(MediaPlayerWrapper.this);
    MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener(MediaPlayerWrapper.this);

    PlayState state = PlayState.IDLE;
    private ScaleType scaleMode;
    /**
     * Built on the main looper, so posted messages are handled on the main thread.
     */
    final EventHandler eventHandler = new EventHandler(this,Looper.getMainLooper());
    final ProgressUpdater progressUpdater = new ProgressUpdater(this, (byte) 0);
    
    public final MediaPlayerWrapper addListener(PlayerListener listener) {
		
		this.eventHandler.addListener(listener);
		return this;
	}
    public MediaPlayerWrapper() {
		
		super();
		this.useDisplay = true;
		this.useAudioStream = true;
		this.scaleMode = ScaleType.FIT_XY;
	}
    final void startPlayback() {
    	
    	if(this.state==PlayState.PLAY)
    	{
    		if(phase.isIdle()) {
				
				MediaPlayerController.logInfo("initialize");
				
				try {
					player.setDataSource(uri.toString());
					phase = PlayerPhase.INITIALIZED;
				}
				catch (Exception e) {
					// On a bad data source, message 7 reports UNSUPPORT and state falls back to
					// PREPARE, so no prepare or start follows.
					postMessage(7, PlayError.UNSUPPORT);
					state = PlayState.PREPARE;
					return;
				}
			}//if(initialized)
			
			if(phase.isInitializedOrStopped()) {
				
				MediaPlayerController.logInfo("prepare");
				
				if(this.useDisplay) {
					
					if(!surfaceHolder.getSurface().isValid()) {
						
						// With no valid surface yet, phase stays initialized, so a later call can
						// prepare once the surface exists.
						return ;
					}
					
					player.setDisplay(this.surfaceHolder);
				}
				
				if(useAudioStream) {
					
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				
				// FIT_XY and any other mode map to SCALE_TO_FIT; only CENTER_CROP crops.
				int scale = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
				
				if(this.scaleMode == ScaleType.CENTER_CROP) {
					
					scale = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
				}
				
				player.setVideoScalingMode(scale);
				
				player.setScreenOnWhilePlaying(screenOnWhilePlaying);
				
				player.prepareAsync();
	            
				phase = PlayerPhase.PREPARING;
			}//if(prepared)
			
			if(phase.isPlayable())
			{
				// Seeks only when a positive position is pending and the player is prepared;
				// otherwise the position is kept.
				if(seekPosition > 0 && phase.isPrepared())
				{
					MediaPlayerController.logInfo("seek");
					player.seekTo(seekPosition);
					seekPosition=0; //首次seek，后面均直接播放
				}
				MediaPlayerController.logInfo("play");
				
				player.start();
				phase = PlayerPhase.STARTED;
				
				// Message 3 announces the start.
				postMessage(3, null);
			}//if started
    	}
	}
    /**
     * With no data this uses obtainMessage(what, obj); one value sets arg1 with arg2 0, and two or
     * more use only the first two, so (5, null, 10, 20) gives arg1 10 and arg2 20.
     */
    final void postMessage(int what, Object obj, int...data) {
		
		if(this.eventHandler !=null ) {
			
			Message msg = null;
			
			if(null != data && data.length > 0) {
				
				if(1 == data.length) {
					
					msg = this.eventHandler.obtainMessage(what, data[0], 0, obj);
				}
				else {
					
					msg = this.eventHandler.obtainMessage(what, data[0], data[1], obj);
				}
			}
			else {
			
				msg = this.eventHandler.obtainMessage(what, obj);
			}
			
			this.eventHandler.sendMessage(msg);
			
		}
		
	}
    private static int[] buildStateOrdinals() {
		
		int[] result = stateOrdinals;
		
		if(result == null) {
			
			result = new int[PlayState.values().length];
			
			try {
				
				result[PlayState.IDLE.ordinal()] = 1;
			}
			catch(NoSuchFieldError e) {}
			
			try {
				
				result[PlayState.PAUSE.ordinal()] = 4;
			}
			catch(NoSuchFieldError e) {}
			
			try {
				
				result[PlayState.PLAY.ordinal()] = 3;
			}
			catch(NoSuchFieldError e) {}
			
			try {
				
				result[PlayState.PREPARE.ordinal()] = 2;
			}
			catch(NoSuchFieldError e) {}
			
			try {
				
				result[PlayState.STOP.ordinal()] = 5;
			}
			catch(NoSuchFieldError e) {}
			
			stateOrdinals = result;
		}
		
		return result;
	}

	@Override
	public final void play() {
		
		if(this.state.isPreparingOrStopped())
		{
			this.state = PlayState.PLAY;
			// A pending seek is dropped when play starts fresh.
			seekPosition=0;
			startPlayback();			
		}
	}
	
	@Override
	public final void stop() {
		
		if(this.state.isPlayingOrPaused())
		{
			this.state = PlayState.STOP;

			// Stop then reset returns the player to idle, so the next start sets the data source
			// again.
			if(phase.isActive())
			{
				MediaPlayerController.logInfo("stop");
				player.stop();
				phase = PlayerPhase.STOPPED;
				player.reset();
				phase = PlayerPhase.IDLE;
			}			
		}
	}
	
	@Override
	public final void pause() {
		
		// state becomes PAUSE even before the player has started; the player itself is paused only
		// from the started phase.
		if(state.canPause()) {
			
			//now we are active and willing to pause
			this.state = PlayState.PAUSE;
			
			if(this.phase.isStarted())
			{
				MediaPlayerController.logInfo("pause");
				player.pause();
				phase = PlayerPhase.PAUSED;
			}
			
		}
	}



	@Override
	public final long getPosition() {
		
		// Stays 0 when the phase is not operational or the player throws.
		long position = 0;
		
		try {
			
			if(this.phase.isOperational()) {
				
				position = this.player.getCurrentPosition();
			}
		}
		catch(Exception e) {}
		
		return position;
	}
	@Override
	public final void seekTo(long position) {
		// PLAY pauses first and falls through into the common path. PREPARE, PAUSE and STOP set
		// PLAY, store the position truncated to int and restart playback, while IDLE and unmapped
		// states do nothing. For example, seekTo(5000) while paused stores 5000 for startPlayback.
		switch (buildStateOrdinals()[this.state.ordinal()]) {
		case 3:			
			//正在播放过程中，首先暂停
			this.pause();
		case 2:
		case 4:
		case 5:
			this.state = PlayState.PLAY;
			seekPosition=(int)position;
			
			startPlayback();

			break;
		}
	}

	@Override
	public final void pause2() {
		
		throw new UnsupportedOperationException("Android MediaPlayer don't support snapshot");
	}

	@Override
	public final boolean isPlaying() {
		
		boolean playing = false;
		
		try {
			
			if(this.phase.isOperational() && player != null && player.isPlaying()) {
				
				playing = true;
			}
		}
		catch(Exception e) {}
		
		return playing;
	}

	@Override
	public final long getDuration() {
		// -1 is returned when no duration can be read.
		long duration=-1;
		
		try {
			
			if(this.phase.isOperational()) {
				
				duration = this.player.getDuration();
			}
		}
		catch(Exception e) {}
		
		return duration;
	}
	@Override
	public final void stopRecord() {
		
		
	}

	@Override
	public final void release() {
		
		// Does nothing while state is IDLE, which also makes a second release a no-op; five
		// listeners are detached before the player is released and dropped.
		if (PlayState.IDLE != state) {
			
			this.state = PlayState.IDLE;
			
			player.setOnCompletionListener(null);
			player.setOnErrorListener(null);
			player.setOnPreparedListener(null);
			player.setOnVideoSizeChangedListener(null);
			player.setOnInfoListener(null);
			
			MediaPlayerController.logInfo("release");
			player.release();
			player = null;
			phase = PlayerPhase.END;
		}
	}
}
