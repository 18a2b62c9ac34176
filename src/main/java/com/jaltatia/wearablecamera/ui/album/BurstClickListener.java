/*
 * Tap handler set on a burst page's stub once its download fails; it toggles the pager fragment's
 * controls, or only calls Logger.flush when the fragment has no activity.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

import com.jaltatia.wearablecamera.utils.Logger;

final class BurstClickListener implements View.OnClickListener
{
    final BurstLoadCallback holder;

    BurstClickListener(BurstLoadCallback burstloadcallback)
    {
        holder = burstloadcallback;
    }

    @Override
    public final void onClick(View view)
    {
        if(holder.adapter.fragment.getActivity() == null)
        {
            Logger.flush();
        } else
        {
            AlbumViewPagerFragment albumviewpagerfragment = holder.adapter.fragment;
            View view1 = holder.itemView;
            albumviewpagerfragment.toggleControls();
        }
    }
}
