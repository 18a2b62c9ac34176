/*
 * Values passed to PlayerListener.onError to say why playback failed.
 */
package com.jaltatia.media;

/**
 * @Description: 播放出错枚举
 */
public enum PlayError {
    NETWORK, UNSUPPORT, TIMEOUT, CODEC, UNKNOWN, HTTP_AUTH, HTTP_BUSY;
}
