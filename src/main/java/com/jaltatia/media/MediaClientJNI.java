/*
 * Drives a native media client opened on a URL: play, pause, seekTo and stop call natives whose
 * negative results are logged, and all but stop also throw. Frames are read through two
 * MediaSample views, NativeVideoBuffer for stream 1 and NativeFrameSource for audio. Recording
 * runs on a RecordThread steered by codes sent to recordHandler: 1 carries the directory, 2 is
 * sent on stop, 4 follows 2 on release, and 3 comes from recordWriteToFile. isRecording keeps
 * start and stop paired. release and finalize both destroy the native client, and isReleased
 * limits that to one of them.
 */
package com.jaltatia.media;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.media.codec.MediaSample;
import com.jaltatia.media.codec.PlaybackControl;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class MediaClientJNI implements PlaybackControl {

	
    static {
        System.loadLibrary("MediaClientJNI");
    }
    
    private static native void nativeSetup();
    private native int nativeCreate(String uri);
    private native int nativeDestroy();
    
    private native long nativeGetDuration();
    private native int nativePlay();
    private native int nativePause();
    private native int nativeSeekTo(long pos);
    private native int nativeStop();
    public native void setStream(boolean audio, boolean video);
    public native void setHttpParams(Object...params);
    public native void resetUrl(String url);
    
    
	/**
	 * Each takes a stream index; NativeVideoBuffer passes 1.
	 */
	final native ByteBuffer nativeGetBuffer(int stream);
	final native int nativeGetFrame(int stream);
	final native int nativeGetFrameSize(int stream);
	final native int nativeGetFrameType(int stream);
	final native long nativeGetTimeStamp(int stream);
	final native boolean nativeStartRecord(String dir,boolean saveAudio);
	final native int nativeStopRecord();
	final native boolean nativeAdvance(int stream);
	final native long nativeRecordWriteToFile();
	
    public static final int MEDIA_CLIENT_ERR_HTTP_AUTH = -5;
    public static final int MEDIA_CLIENT_ERR_HTTP_BUSY = -6;
    private final int MEDIA_CLIENT_ERR_RECORD_SHORT=-7;
    
    private final int mJniPointer;
    private final MediaSample mAudioBuffer;
    private final MediaSample mVideoBuffer;
    Handler uiHandler;
    /**
     * Changed only by compareAndSet, so concurrent startRecord or stopRecord calls act once per
     * transition.
     */
    AtomicBoolean isRecording;
    boolean recordAudio;
    RecordHandler recordHandler;
    private RecordThread recordThread;
    
    private void recordWriteToFile()
    {
    	recordHandler.sendEmptyMessage(3);
    }


    /**
     * The sample views are built before nativeSetup and nativeCreate and only hold this client.
     */
    public MediaClientJNI(String url) {
    	
    	mVideoBuffer = new NativeVideoBuffer(this);
    	mAudioBuffer = new NativeFrameSource(this);
    	
    	nativeSetup();
    	
    	isRecording = new AtomicBoolean();
    	mJniPointer = nativeCreate(url);
        
    }
    /**
     * Set by release or finalize, so nativeDestroy runs once across the two.
     */
    private boolean isReleased=false;
    @Override
	protected void finalize() throws Throwable 
	{
		try {
			
			if(!isReleased)
			{
				System.out.println("TPMediaPlayer JNI finalize");
				nativeDestroy();
				isReleased=true;
			}	
		}
		finally {
			
			super.finalize();
		}
	};
    public MediaSample getAudioBuffer() {
		
		return mAudioBuffer;
	}
	
	public MediaSample getVideoBuffer() {
		
		return mVideoBuffer;
	};
	
	public PlaybackControl getController() {
		
		return this;
	}
	
	@Override
	public void play() {
		
		int errno = nativePlay();
		
		if(errno < 0) {
			
			MediaPlayerController.logError("JNI play ret=" + errno);
			// The error number becomes the exception message.
			throw new RuntimeException("" + errno);
		}
	}

	@Override
	public void stop() {
		
		int errno = nativeStop();
		
		if(errno < 0){
			
			MediaPlayerController.logError("JNI stop ret=" + errno);
		}
		
	}

	@Override
	public void pause() {
		
		int errno = nativePause();
		
		if(errno < 0) {
			
			MediaPlayerController.logError("JNI pause ret=" + errno);
			throw new RuntimeException("" + errno);
		}
	}
	
	@Override
	public void seekTo(long position) {
		
		int errno = nativeSeekTo(position);
		
		if(errno < 0) {
			
			MediaPlayerController.logError("JNI seekTo ret=" + errno);
			throw new RuntimeException("" + errno);
		}
	}
	
	@Override
	public long getDuration() {
		
		return nativeGetDuration();
	}
	
	/**
	 * With a record thread, sends 2 then 4 to its handler, or interrupts the thread if no handler
	 * is set yet. It then drops the thread before destroying the native client.
	 */
	@Override
	public void release() {
		
		if(!isReleased)
		{
			if(null != recordThread)
			{
				if(null != recordHandler)
				{
				 recordHandler.sendEmptyMessage(2);	
				 recordHandler.sendEmptyMessage(4);
				}
				else {
					recordThread.interrupt();
				}

				recordThread = null;
			}
			nativeDestroy();
		}
		
		isReleased=true;
	}




	
    public boolean isRecording() {
        return isRecording.get();
    }

    
    
    public void setRecordStream(boolean saveAudio)
    {
    	this.recordAudio=saveAudio;
    }

    public void startRecord(String dir) 
    {
       
        // Only the caller that flips false to true proceeds; a start while already recording is
        // ignored.
        if(isRecording.compareAndSet(false, true))
        {
        	// The first start creates and starts the thread; later starts reuse it, updating its
        	// params and sending message 1 with the directory.
        	if(null == recordThread)
        	{
        		recordThread = new RecordThread(MediaClientJNI.this);
        		recordThread.setRecordParams(true, dir);
        		recordThread.start();
        	}
        	else {
				recordThread.setRecordParams(true, dir);
				if(null != recordHandler)
				{
					Message msg = recordHandler.obtainMessage(1,dir);
					recordHandler.sendMessage(msg);
				}
			}//else
        }

    }

    @Override
    public void stopRecord()
    {
        
        // Only acts while recording. The handler gets message 2, or with no handler yet, the
        // thread's params are switched off directly.
        if(isRecording.compareAndSet(true, false))
        {
        	if(null != recordHandler)
        	{
        		recordHandler.sendEmptyMessage(2);
        	}
        	else if(null != recordThread)
        	{
        		recordThread.setRecordParams(false, null);
        		if(null != recordHandler)
        		recordHandler.sendEmptyMessage(2);
        	}
        }
    }
    public void setUIHandler(Handler handler)
    {
    	this.uiHandler = handler;
    }
	
}
