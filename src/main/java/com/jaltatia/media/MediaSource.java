/*
 * Holds the state shared by a player and two readers for one media path: the parsed URI, a ring
 * and a read chunk sized by the file extension, and the input stream that FilePlayer opens. Each
 * helper receives this object.
 */
package com.jaltatia.media;

import android.net.Uri;

import com.jaltatia.media.codec.MediaSample;
import com.jaltatia.media.codec.PlaybackControl;

import java.io.InputStream;
import java.nio.ByteBuffer;

final class MediaSource {

    final Uri uri;
    final RingBuffer ring;
    final ByteBuffer chunk;

    final PlaybackControl filePlayer;
    final MediaSample h264Reader;
    final MediaSample aacReader;
    InputStream input;

    MediaSource(String path) {
        // The helpers get this before uri, ring and chunk are assigned, so their constructors see
        // those fields as null.
        this.filePlayer = new FilePlayer(this);
        this.h264Reader = new H264Parser(this, this);
        this.aacReader = new FrameHeaderBuffer(this, this);

        this.uri = Uri.parse(path);

        int ringSize, chunkSize;
        path = uri.getLastPathSegment();
        // The extension match is case-sensitive: .h264 gives a 4096000-byte ring and a 250000-byte
        // chunk, .aac gives 409600 and 5000, and anything else throws.
        if (path.endsWith(".h264")) {
            ringSize = 1024 * 4000;
            chunkSize = 250000;
        } else if (path.endsWith(".aac")) {
            ringSize = 1024 * 400;
            chunkSize = 5000;
        } else {
            throw new UnsupportedOperationException("don't support format of " + path);
        }

        this.ring = new RingBuffer(ringSize, FrameItem.class);
        this.chunk = ByteBuffer.allocate(chunkSize);
    }
}
