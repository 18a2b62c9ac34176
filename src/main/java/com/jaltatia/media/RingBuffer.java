package com.jaltatia.media;

import java.nio.ByteBuffer;
import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Implements a ring buffer for storing video and audio clips
 *
 */
final class RingBuffer extends AbstractQueue {

    /**
     * size() reports a negative count as 0.
     */
    int count;
    /**
     * head is the oldest node and tail the newest; both are null when empty. Each node covers
     * storage[start, end).
     */
    RingNode head, tail;
    final Queue freeNodes;
    final ByteBuffer storage;

    private final Class bufferClass;
    private final RingWriter writer;
    private final Queue freeBuffers;


    public RingBuffer(int maxSize, Class bufferClass) {
        freeNodes = new LinkedList();
        freeBuffers = new LinkedList();

        storage = ByteBuffer.allocate(maxSize);
        this.bufferClass = bufferClass;
        writer = new RingWriter(this);
    }

    /**
     * find starting location of specified length
     *
     * @param length length of exclusive storage
     * @return starting location if sufficient space available, -1 otherwise
     */
    private int findSpace(int length) {
        // Only contiguous space is offered, and a frame never wraps. An empty ring always starts
        // at 0. Example: capacity 100, head at 20, tail ending at 90: length 10 goes to 90, 15 to
        // 0, 25 fails.
        int start = 0;
        int capacity = storage.capacity();
        if (head == null) {
            if (length > capacity) {
                start = -1;
            }
        } else if (tail.end > head.start) {
            //circular storage
            if (length <= capacity - tail.end) {
                start = tail.end;
            } else if (length <= head.start) {
                start = 0;
            } else {
                start = -1;
            }
        } else if (length <= head.start - tail.end) {
            start = tail.end;
        } else {
            start = -1;
        }
        return start;
    }

    /**
     * construct an empty data slot best suited for buffering clips
     *
     * @return reusable object
     */
    private Frame newBuffer() {
        // A frame released by pop is reused first. Otherwise one is created reflectively, and the
        // result is null without a class or an accessible no-arg constructor.
        Frame data = (Frame) freeBuffers.poll();
        if (data == null && bufferClass != null) {
            try {
                data = (Frame) bufferClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                //unable to instantiate storage class
            }
        }
        return data;
    }


    /**
     * pop single frame from storage
     *
     * @return oldest frame buffered, return {@code null} if this ring is empty
     */
    public final Frame pop() {
        // The returned frame also goes to freeBuffers, so the next push may hand it out again.
        // Callers must finish with it before pushing.
        Frame data = null;
        if (!isEmpty()) {
            data = peekFirst();
            RingNode tmp = head;
            head = tmp.next;    //move to next target
            freeNodes.offer(tmp.reset());
            freeBuffers.offer(data);
            --count;
        }
        return data;
    }

    /**
     * retrieve shared buffer space for caching byte sequence
     *
     * @param length byte length available for storing input
     * @return mutable object, or {@code null} if there is not enough space
     */
    public final RingWriter reserve(int length) {
        // Returns the one shared RingWriter, so only one reservation is valid at a time. It
        // creates no node and does not move tail.
        RingWriter data;
        int start = findSpace(length);
        if (start < 0) {
            data = null;
        } else {
            data = writer;
            data.start = data.end = start;
            data.data = writer.owner.storage.array();
            data.limit = length;
        }
        return data;
    }

    /**
     * insert new frame into storage
     *
     * @param item standard data object, can be reused through {@code fill()} interface
     * @return {@code true} if frame is successfully buffered, {@code false} otherwise
     */
    public final boolean push(Frame item) {
        ByteBuffer buffer = item.getBuffer();
        int remaining = buffer.remaining();
        int start = findSpace(remaining);
        if (start < 0) {
            return false;
        } else {
            storage.limit(start + remaining).position(start);
            storage.put(buffer.duplicate());
            //storage now contains bytes copied from buffer
        }

        RingNode tmp = (RingNode) freeNodes.poll();
        if (tmp == null) {
            tmp = new RingNode(this);
        }
        tmp.start = start;
        tmp.end = start + remaining;
        // The spare frame from newBuffer may be null.
        tmp.buffer = item.link(newBuffer());

        // Checked before count is incremented, so the first node becomes head.
        if (isEmpty()) {
            head = tmp;
        } else {
            tail.next = tmp;
        }
        tail = tmp;
        ++count;
        return true;
    }


    @Override public final Iterator iterator() {
        return new RingIterator(this);
    }

    @Override public final int size() {
        return count >= 0 ? count : 0;
    }

    /**
     * get oldest frame without removing it
     *
     * @return instance of frame buffered, return {@code null} if this ring is empty
     */
    public final Frame peekFirst() {
        Frame data = null;
        if (!isEmpty()) {
            data = head.buffer;
            // fill reads storage between head.start and head.end, and storage's position and limit
            // stay changed afterwards.
            storage.limit(head.end).position(head.start);
            data.fill(storage);
        }
        return data;
    }

    /**
     * Pooled nodes and frames are dropped too, so later pushes allocate new ones.
     */
    @Override public final void clear() {
        tail = head = null;
        freeBuffers.clear();
        freeNodes.clear();
        count = 0;
        storage.clear();
    }

    @Override public final boolean offer(Object o) {
        return push((Frame) o);
    }

    @Override public final Object poll() {
        return pop();
    }

    @Override public final Object peek() {
        return peekFirst();
    }
}
