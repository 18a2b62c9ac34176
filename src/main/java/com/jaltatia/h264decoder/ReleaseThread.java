/*
 * Releases the decoder's codec on its own thread while holding the decoder's monitor, so it never
 * overlaps decodeFile; clearing initialized makes the next decode reconfigure.
 */
package com.jaltatia.h264decoder;

final class ReleaseThread extends Thread
{
    final H264SoftwareDecoder owner;

    ReleaseThread(H264SoftwareDecoder decoder, String name)
    {
        super(name);
        this.owner = decoder;
    }


    @Override
    public final void run()
    {
        synchronized (this.owner)
        {
            if (this.owner.initialized)
            {
                this.owner.initialized = false;
                this.owner.codec.release();
            }
        }
    }
}
