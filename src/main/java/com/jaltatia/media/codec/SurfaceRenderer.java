/*
 * Extends MediaBase with playback-listener registration, looping, preparation, a Handler setter
 * and closing.
 */
package com.jaltatia.media.codec;

import android.os.Handler;

public interface SurfaceRenderer extends MediaBase {

    void addListeners(PlaybackListener... listener);

    void setLooping(boolean looping);

    void prepare();

    void setHandler(Handler mEngineHandler);

    void close();
}
