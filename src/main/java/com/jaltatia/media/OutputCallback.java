/*
 * Callback that receives three byte buffers for one decoder output; DecoderOutputCallback returns
 * true only when the codec reports status 0.
 */
package com.jaltatia.media;

import java.nio.ByteBuffer;

public interface OutputCallback {

   boolean onOutput(ByteBuffer ybuff, ByteBuffer ubuff, ByteBuffer vbuff);
}
