/*
 * Forwards progress to a Handler. onTick sends message 2 with the timestamp as its object, and
 * onComplete sends empty message 1. Nothing is sent while handler is null.
 */
package com.jaltatia.media;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.media.codec.PlaybackListener;

final class HandlerSink implements PlaybackListener {

    Handler handler;
    boolean stopped;

    @Override public final void onTick(long timestamp) {
        Message msg;
        if (handler != null) {
            msg = handler.obtainMessage(2, timestamp);
            handler.sendMessage(msg);
        }
    }

    @Override public final void onComplete() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
}
