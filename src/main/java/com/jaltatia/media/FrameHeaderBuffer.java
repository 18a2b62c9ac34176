package com.jaltatia.media;

import java.io.IOException;
import java.io.InputStream;

final class FrameHeaderBuffer extends AbstractFrameBuffer {

	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

	final MediaSource pool;
	private long timestamp;
	
	FrameHeaderBuffer(MediaSource source,MediaSource pool) {
		super(source);
		this.pool = pool;
	}
	
	/**
	 * Reads one ADTS frame from the file into chunk and pushes it into the ring. The frame length
	 * is the two low bits of byte 3, all of byte 4 and the top three bits of byte 5 (0-based);
	 * bytes 01 00 20 give (65536 + 32) >> 5 = 2049. Returns 0, -4 at end of stream, or -1 on a
	 * read error.
	 */
	@Override
	public final int getWidth() {
		byte[] frame = this.pool.chunk.array();
		int length;
		try {
			if (!readFully(this.pool.input, frame, 0, 7)) {
				return -4;
			}
			//取帧头第4到6字节中的13位数值
			length = (((this.pool.chunk.get(3)&3) << 16)|((this.pool.chunk.get(4)&0xff)<<8) | (this.pool.chunk.get(5)&0xe0))>>5;
			if (length < 7 || length > frame.length || !readFully(this.pool.input, frame, 7, length - 7)) {
				return -4;
			}
		} catch (IOException e) {
			return -1;
		}
		FrameItem item = new FrameItem(this.pool);
		this.pool.chunk.limit(length).position(0);
		item.data = this.pool.chunk;
		// 1024 samples per AAC frame
		item.timestamp = (timestamp += 1024 * 1000 / SAMPLE_RATES[Math.min(((frame[2] & 0xff) >>> 2) & 15, 12)]);
		this.pool.ring.push(item);
		return 0;
	}

	private static boolean readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		while (length > 0) {
			int read = in.read(buffer, offset, length);
			if (read < 0) {
				return false;
			}
			offset += read;
			length -= read;
		}
		return true;
	}
}
