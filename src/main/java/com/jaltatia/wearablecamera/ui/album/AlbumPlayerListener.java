/*
 * Forwards video player events to AlbumVideoFragment: on start the controls hide and a
 * ControllerHideTask is posted on the fragment's handler to run one second later. Once media info
 * arrives, all pending handler work is dropped and the loading animation stops, and any player
 * status shows the controls again.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.graphics.Bitmap;

import com.jaltatia.media.PlayError;
import com.jaltatia.media.codec.PausablePlayback;
import com.jaltatia.wearablecamera.videoview.VideoListener;

final class AlbumPlayerListener
    implements VideoListener
{
    final AlbumVideoFragment owner;

    AlbumPlayerListener(AlbumVideoFragment albumvideofragment)
    {
        owner = albumvideofragment;
    }

    @Override
    public final void onFinish()
    {
    }

    @Override
    public final void onMediaInfo(final PausablePlayback playback)
    {
        owner.handler.removeCallbacksAndMessages(null);
        owner.stopLoadingAnimation();
    }

    @Override
    public final void onPause()
    {
    }

    @Override
    public final void onPlayerStatus(PlayError playerror)
    {
        owner.setControlsVisible(true);
    }

    @Override
    public final void onStart()
    {
        owner.setControlsVisible(false);
        owner.handler.postDelayed(new ControllerHideTask(this), 1000L);
    }

    @Override
    public final void onStop()
    {
    }

    @Override
    public final void onVideoFrame(Bitmap bitmap)
    {
    }

    @Override
    public final void onVideoSizeChanged(int i, int j)
    {
        // The callback's two sizes are passed to setVideoSize in reverse order.
        owner.videoView.setVideoSize(j, i);
    }
}
