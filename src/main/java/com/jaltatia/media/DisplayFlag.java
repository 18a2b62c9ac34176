/*
 * Playback options; DISPLAY_BLACK_WHEN_STOP makes stopping draw a black frame on the renderer.
 */
package com.jaltatia.media;

public enum DisplayFlag
{
   DISPLAY_BLACK_WHEN_STOP,
}
