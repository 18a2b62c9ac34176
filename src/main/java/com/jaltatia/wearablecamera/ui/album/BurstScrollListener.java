/*
 * Keeps the large image in step with the thumbnail strip. While it scrolls, the frame in the
 * center slot is shown; when it stops, the strip snaps to whole slots and currentBurstIndex is
 * set. layoutThumbnails puts count placeholders on the left and fits 2*count+1 slots on screen. As
 * a result, the first visible adapter position equals the burstList index of the centered frame.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;

final class BurstScrollListener extends RecyclerView.OnScrollListener {
    final AlbumPageBurstFragment fragment;

    BurstScrollListener(AlbumPageBurstFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the screen x of the first attached child's left edge. It is 0 or negative when that
     * child is partly off screen, and 0 when there is no child.
     */
    private int getScrollOffset() {
        int[] arrayOfInt = new int[]{0, 0};
        View view = fragment.layoutManager.getChildAt(0);
        if (view != null) {
            view.getLocationOnScreen(arrayOfInt);
        }
        return arrayOfInt[0];
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The first visible position is used directly as a burstList index, following the
        // placeholder layout.
        MediaInfo mediaInfo = (MediaInfo) fragment.burstList
                .get(((LinearLayoutManager) fragment.thumbList.getLayoutManager()).findFirstVisibleItemPosition());
        String str = MediaUtils.formatTitle(mediaInfo, 2);
        // emptyOptions has no loading drawable, so the large view is only reset before each load.
        fragment.cameraController.getMediaDb().displayImage(str, fragment.burstImage, fragment.emptyOptions);
        fragment.setChecked(fragment.adapter.indexOfSelected(mediaInfo) >= 0);
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int paramInt) {
        boolean bool = false;
        switch (paramInt) {
            default:
                return;
            // 0 is RecyclerView.SCROLL_STATE_IDLE.
            case 0:
                // Snap the thumbnail strip so that a whole item sits in the center.
                paramInt = getScrollOffset();
                // Example with thumbWidth 216: an offset of -150 is more than half off, so the
                // strip scrolls forward 66 to the next slot; an offset of -50 scrolls back 50.
                fragment.thumbList.scrollBy(
                        paramInt < -(fragment.thumbWidth / 2) ? paramInt + fragment.thumbWidth : paramInt, 0);
                // 1 when the leading view is still more than half off after the snap; it is added
                // to the position from findFirstVisibleItemPosition().
                int nextItem = getScrollOffset() + fragment.thumbWidth < fragment.thumbWidth / 2 ? 1 : 0;
                fragment.currentBurstIndex = ((LinearLayoutManager) fragment.thumbList.getLayoutManager()).findFirstVisibleItemPosition()
                        + nextItem;
                MediaInfo localMediaInfo = (MediaInfo) fragment.burstList.get(fragment.currentBurstIndex);
                if (fragment.adapter.indexOfSelected(localMediaInfo) >= 0) {
                    bool = true;
                }
                fragment.setChecked(bool);
                return;
        }
    }
}
