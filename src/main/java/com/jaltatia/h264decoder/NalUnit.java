/*
 * One span of the file buffer, start code included: offset, size and NAL type.
 */
package com.jaltatia.h264decoder;

final class NalUnit
{
    public int offset;
    public int size;
    public int type;

    final H264SoftwareDecoder owner;



    NalUnit(H264SoftwareDecoder decoder)
    {
        this.owner = decoder;
    }


}
