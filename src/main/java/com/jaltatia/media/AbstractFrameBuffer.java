/*
 * Base MediaSample whose getters read the head FrameItem of the source's ring instead of their own
 * fields; the pendingFrames and freeFrames queues start empty.
 */
package com.jaltatia.media;

import com.jaltatia.media.codec.MediaSample;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

abstract class AbstractFrameBuffer implements MediaSample {

	final MediaSource source;
	
	Queue pendingFrames;
	Queue freeFrames;
	
	AbstractFrameBuffer(MediaSource source) {
		
		super();
		this.source = source;
		this.pendingFrames = new LinkedList();
		this.freeFrames = new LinkedList();
	}
	
	@Override
	public int getWidth() {
		
		return 0;
	}
	
	@Override
	public final int getHeight() {
		
		return source.ring.size();
	}
	
	/**
	 * Returns the head item's length field, not its flags field.
	 */
	@Override
	public final int getFlags() {
		
		return ((FrameItem)source.ring.peekFirst()).length;
	}
	
	@Override
	public final ByteBuffer getData() {
		
		return ((FrameItem)source.ring.peekFirst()).data;
	}
	
	@Override
	public final long getTimestamp() {
		
		return ((FrameItem)source.ring.peekFirst()).timestamp;
	}
	
	@Override
	public final boolean isKeyFrame() {
		
		// Unlike the peeking getters above, this one calls pop on the ring.
		return source.ring.pop()!=null;
	}
}
