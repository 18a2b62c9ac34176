/*
 * Frame buffer whose width comes from header bytes in pool.chunk.
 */
package com.jaltatia.media;

final class FrameHeaderBuffer extends AbstractFrameBuffer {

	final MediaSource pool;
	
	FrameHeaderBuffer(MediaSource source,MediaSource pool) {
		super(source);
		this.pool = pool;
	}
	
	@Override
	public final int getWidth() {
		//取帧头第4到6字节中的13位数值
		return (((this.pool.chunk.get(4)&3) << 16)|((this.pool.chunk.get(5)&0xff)<<8) | (this.pool.chunk.get(6)&0xe0))>>5;
	}
}
