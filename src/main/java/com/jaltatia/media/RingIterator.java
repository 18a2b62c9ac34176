/*
 * Walks the ring's node list from head, filling each node's frame from its slice of shared
 * storage. remove unlinks the node that next returned, returns it to freeNodes and decrements the
 * count. removable blocks a second remove until next runs again.
 */
package com.jaltatia.media;

import java.util.Iterator;

final class RingIterator implements Iterator {

    final RingBuffer owner;
    private RingNode cursor, last, prev;
    private boolean removable;

    RingIterator(RingBuffer owner) {
        this.owner = owner;
        last = prev = null;
        cursor = owner.head;
    }

    @Override public final boolean hasNext() {
        return cursor != null;
    }

    @Override public final Object next() {
        Frame data = null;
        if (hasNext()) {
            removable = false;
            prev = last;
            last = cursor;
            data = cursor.buffer;
            // This moves the ring's shared storage position and limit, as peekFirst does.
            owner.storage.limit(cursor.end).position(cursor.start);
            data.fill(owner.storage);
            cursor = cursor.next;
        }
        return data;
    }

    @Override public final void remove() {
        if (!removable) {
            if (last == owner.head) {
                owner.head = cursor;
            } else if (last == owner.tail) {
                owner.tail = prev;
                prev.next = cursor;
            } else {
                prev.next = cursor;
            }
            owner.freeNodes.offer(last.reset());
            last = prev;
            --owner.count;
            removable = true;
        }
    }
}
