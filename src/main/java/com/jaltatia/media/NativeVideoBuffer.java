/*
 * MediaSample view over MediaClientJNI's native frame getters for stream 1; nothing is cached, so
 * every getter makes a fresh native call.
 */
package com.jaltatia.media;

import com.jaltatia.media.codec.MediaSample;

import java.nio.ByteBuffer;

final class NativeVideoBuffer implements MediaSample {
	
	final MediaClientJNI client;
	
	NativeVideoBuffer(MediaClientJNI client) {
		
		super();
		this.client = client;
	}

	/**
	 * Width comes from nativeGetFrame, and height below from nativeGetFrameSize.
	 */
	@Override
	public final int getWidth() {
		
		return client.nativeGetFrame(1);
	}

	@Override
	public final int getHeight() {
		
		return client.nativeGetFrameSize(1);
	}

	@Override
	public final int getFlags() {
		
		return client.nativeGetFrameType(1);
	}

	@Override
	public final ByteBuffer getData() {
		
		return client.nativeGetBuffer(1);
	}

	@Override
	public final long getTimestamp() {
		
		return client.nativeGetTimeStamp(1);
	}

	/**
	 * Reports nativeAdvance's result.
	 */
	@Override
	public final boolean isKeyFrame() {
		
		return client.nativeAdvance(1);
	}
	
}
