/*
 * Click handler that starts playback on the owning video fragment's control panel, whichever view
 * was tapped.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

final class PlayerBackClickListener implements View.OnClickListener
{
    final AlbumVideoFragment owner;

    PlayerBackClickListener(AlbumVideoFragment albumvideofragment)
    {
        owner = albumvideofragment;
    }

    @Override
    public final void onClick(View view)
    {
        owner.controlPanel.startPlayback();
    }
}
