/*
 * Accumulates received text and finds where the first brace-balanced segment ends. It counts '{'
 * and '}' characters, skipping any preceded by a backslash. scanSegment resumes from position, so
 * each appended chunk is scanned once. The end is kept in segmentEnd, and ChannelReader cuts that
 * prefix and resets the counters.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.utils.Logger;

public final class SegmentParser {
    String buffer;
    int closeBraces;
    int openBraces;
    int position;
    int segmentEnd;

    public SegmentParser() {
        this.buffer = "";
        this.position = 0;
        this.segmentEnd = 0;
        this.openBraces = 0;
        this.closeBraces = 0;
    }

    /**
     * Once segmentEnd is set, the method returns it without scanning. For example, "{a{}}b" counts
     * opens at 0 and 2 and closes at 3 and 4. The counts first match at index 4, so segmentEnd
     * becomes 5 and the segment is "{a{}}". Text with no braces never ends a segment.
     */
    final int scanSegment(String segment) {
        int p = this.position;
        if (this.segmentEnd != 0) {
            return this.segmentEnd;
        }
        boolean incr = false;
        while (p < segment.length()) {
            if (segment.charAt(p) == '{') {
                if (p == 0 || segment.charAt(p - 1) != '\\') {
                    this.openBraces++;
                }
            } else if (segment.charAt(p) == '}') {
                if (p == 0 || segment.charAt(p - 1) != '\\') {
                    this.closeBraces++;
                    incr = true;
                }
            } else {
                incr = false;
            }
            if (incr && this.openBraces == this.closeBraces) {
                p++;
                this.segmentEnd = p;
                return p;
            }
            p++;
        }
        return p;
    }

    public final void appendData(String data) {
        String message = "DataSegment:" + data;
        Logger.flush();
        this.buffer += data;
        this.position = scanSegment(this.buffer);
    }
}
