package com.jaltatia.media;

/**
 * Object representing a virtual FIFO frame buffer, which depends on RingBuffer
 *
 */
final class RingNode {

    int end, start;
    Frame buffer;
    RingNode next;
    final RingBuffer owner;

    RingNode(RingBuffer owner) {
        this.owner = owner;
    }

    /**
     * Clears the range and links so a pooled node holds no frame or successor.
     */
    final RingNode reset() {
        start = end = 0;
        buffer = null;
        next = null;
        return this;
    }
}
