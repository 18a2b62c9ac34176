/*
 * Frame record holding a timestamp, length, data buffer, flags and type; fill sets the buffer and
 * getBuffer returns it.
 */
package com.jaltatia.media;

import java.nio.ByteBuffer;

class FrameItem implements Frame {

	public long timestamp;
	public int length;
	public ByteBuffer data;
	public int flags;
	public int frameType;
	final MediaSource pool;
	FrameItem(MediaSource pool) {
		super();
		this.pool = pool;
	}
	/**
	 * Used by RingBuffer, which creates its spare frames reflectively.
	 */
	FrameItem() {
		this(null);
	}

	/**
	 * Copies only timestamp and length into item, which must be a FrameItem, and returns it.
	 */
	@Override
	public final Frame link(Frame item) {
		
		FrameItem frame = (FrameItem)item;
		frame.timestamp = this.timestamp;
		frame.length = this.length;
		return item;
	}
	@Override
	public final ByteBuffer getBuffer() {
		
		return data;
	}
	@Override
	public final void fill(ByteBuffer buffer) {
		
		data = buffer;
	}
}
