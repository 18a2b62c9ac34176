/*
 * Holder that the ring copies from via getBuffer, refills via fill and pairs with a spare via
 * link.
 */
package com.jaltatia.media;

import java.nio.ByteBuffer;

interface Frame {

    void fill(ByteBuffer data);

    ByteBuffer getBuffer();

    Frame link(Frame buffer);
}
