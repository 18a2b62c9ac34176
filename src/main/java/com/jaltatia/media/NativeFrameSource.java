/*
 * Presents the native client's current frame as a MediaSample. Each getter forwards to a native
 * call with argument 0, so every value is read from the native side on each call instead of being
 * stored. isKeyFrame returns the result of nativeAdvance.
 */
package com.jaltatia.media;

import com.jaltatia.media.codec.MediaSample;

import java.nio.ByteBuffer;

final class NativeFrameSource implements MediaSample {
    final MediaClientJNI jniClient;
 
    NativeFrameSource(MediaClientJNI nativeClient) {
        jniClient = nativeClient; 
    }
    
    @Override
    public final int getWidth() {
        return jniClient.nativeGetFrame(0);
    }
    
    @Override
    public final int getHeight() {
        return jniClient.nativeGetFrameSize(0);
    }
    
    @Override
    public final int getFlags() {
        return jniClient.nativeGetFrameType(0);
    }
    
    @Override
    public final ByteBuffer getData() {
        return jniClient.nativeGetBuffer(0);
    }
    
    @Override
    public final long getTimestamp() {
        return jniClient.nativeGetTimeStamp(0);
    }
    
    @Override
    public final boolean isKeyFrame() {
        return jniClient.nativeAdvance(0);
    }
}
