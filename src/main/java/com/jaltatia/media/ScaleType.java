/*
 * Video scaling modes; PrepareThread turns FIT_XY into the decoder's scale-to-fit flag.
 */
package com.jaltatia.media;

public enum ScaleType
{
   CENTER_CROP,
   FIT_CENTER,
   FIT_XY,
}
