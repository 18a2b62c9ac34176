/*
 * Throttled tap on a burst page's thumbnail after a failed download; it calls the pager fragment's
 * requestDelete, or only calls Logger.flush when the fragment has no activity.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.ui.view.ThrottledClickListener;
import com.jaltatia.wearablecamera.utils.Logger;

final class BurstSingleTapListener extends ThrottledClickListener
{
    final BurstLoadCallback holder;

    BurstSingleTapListener(BurstLoadCallback burstloadcallback)
    {
        holder = burstloadcallback;
    }

    @Override
    public final void onThrottledClick()
    {
        if(holder.adapter.fragment.getActivity() == null)
        {
            Logger.flush();
        } else
        {
            holder.adapter.fragment.requestDelete();
        }
    }
}
