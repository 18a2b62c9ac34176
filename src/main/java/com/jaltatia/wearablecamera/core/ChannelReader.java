package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Reads chunks, cuts them into complete brace-balanced segments, and queues each segment for the
 * waiting sendCommand through lock.
 */
final class ChannelReader extends Thread {
    final CommandChannel channel;

    ChannelReader(CommandChannel ch, String name) {
        super(name);
        this.channel = ch;
    }

    @Override
    public final void run() {
        SegmentParser parser = new SegmentParser();
        try {
            while (this.channel.connected) {
                parser.appendData(this.channel.read());
                // One read can hold several segments. Each segment is cut from the buffer, the
                // counters are reset, and the rest is rescanned before the segment is published.
                while (parser.segmentEnd != 0) {
                    String response = parser.buffer.substring(0, parser.segmentEnd);
                    parser.buffer = parser.buffer.substring(parser.segmentEnd);
                    parser.segmentEnd = 0;
                    parser.position = 0;
                    parser.closeBraces = 0;
                    parser.openBraces = 0;
                    parser.position = parser.scanSegment(parser.buffer);
                    // Segments are queued in order, so two that arrive before the waiter wakes
                    // are both kept.
                    synchronized (this.channel.lock) {
                        this.channel.responses.add(response);
                        this.channel.lock.notify();
                    }
                }
            }
        } catch (ChannelException e) {
            Logger.warn(CommandChannel.TAG, "IO broken");
            this.channel.disconnect();
        }
    }
}
