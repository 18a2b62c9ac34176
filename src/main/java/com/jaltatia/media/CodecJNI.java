/*
 * Java face of a native codec held as an int handle. The constructor runs nativeSetup then
 * nativeConstructor, configure flattens an options map into parallel arrays, and input hands a
 * byte range to the native decoder. The native output, scale and format methods read results back.
 * The status constants are the codes those natives return, and the FORMAT_KEY strings name option
 * and format entries. configure, the output methods, release and flush share this object's
 * monitor.
 */
package com.jaltatia.media;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.Map;

public class CodecJNI {
	
	static {
		
		System.loadLibrary("ffmpeg");
		System.loadLibrary("CodecJNI");
	}
	
	private static native void nativeSetup();
	private native int nativeConstructor();
	private native void nativeFinalize();
	private native boolean nativeConfigure(String[] keys,Object[]values);
	private native int nativeInput(ByteBuffer buffer,int offset,int limit,long timeStamp);
	
	private final int mJniPointer;
	
	public CodecJNI() {
		
		nativeSetup();
		mJniPointer = nativeConstructor();
		
		// A handle equal to CODEC_EC_FAIL (-3) means native allocation failed.
		if(CODEC_EC_FAIL == mJniPointer) {
			
			throw new RuntimeException("no enough memory for native codec");
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		try {
			
			nativeFinalize();
		}
		finally {
			
			super.finalize();
		}
	};
	
	public synchronized boolean configure(Map options) {
		
		String[] keys = null;
		Object[] values = null;
		
		if(null != options) {
			
			// Entry i becomes keys[i] and values[i], so {scale-width=640} gives [scale-width] and
			// [640]; keys must be Strings, and a null map sends null arrays.
			keys = new String[options.size()];
			values = new Object[options.size()];
			
			int index = 0;
			
			for(Object entry:options.entrySet()) {
				
				keys[index] = (String) ((Map.Entry)entry).getKey();
				values[index] = ((Map.Entry)entry).getValue();
				++index;
			}
			
		}
		
		return nativeConfigure(keys,values);
	}

	public int input(ByteBuffer buffer, long timeStamp) {
		
		// Passes position and the remaining count, so position 20 with limit 30 sends 20 and 10.
		return nativeInput(buffer,buffer.position(),buffer.remaining(),timeStamp);
	}
	
	public native boolean isOutputFull();
	public synchronized native int outputARGB(ByteBuffer sharedArgbBuffer);
	public synchronized native int output(ByteBuffer sharedYBuffer, ByteBuffer sharedUBuffer, ByteBuffer sharedVBuffer);
	public native long getTimeStamp();
	public native void setScale(int width, int height);
	public native MediaFormat getFormat();
	public synchronized native int release();
	public synchronized native void flush();
	
	public static final String FORMAT_KEY_OUTPUT_BUFFER_SIZE = "output-buffer-size";
	public static final String FORMAT_KEY_FRAME_QUEUE_SIZE = "frame-queue-size";
	public static final String FORMAT_KEY_SCALE_WIDTH = "scale-width";
	public static final String FORMAT_KEY_SCALE_HEIGHT = "scale-height";
	public static final String FORMAT_KEY_ENABLE_MULTI_THREAD = "enable-multi-thread";
    public static final int CODEC_EC_FAIL = -3;
    public static final int CODEC_EC_FORMAT = -2;
    public static final int CODEC_EC_LATER = -1;
    public static final int CODEC_EC_OK = 0;
    public static final int CODEC_EC_FULL = -4;
    public static final int CODEC_EC_EMPTY = -5;
    public static final int CODEC_EC_GOT_FRAME = 0;
	
	
}
