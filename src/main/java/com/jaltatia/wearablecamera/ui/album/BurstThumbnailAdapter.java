/*
 * Feeds the horizontal strip with blank placeholder slots on both sides of the burst frames, and
 * owns the frame selection. Adapter positions run left placeholders, then burstList, then right
 * placeholders, so position minus leftPlaceholders.size() gives the burstList index. The three
 * lists are shared with the fragment, which resizes the placeholders and removes deleted frames
 * before notifying. selectedItems is read and changed by the fragment, the view holders and the
 * selection observer.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;

import java.util.ArrayList;
import java.util.List;

final class BurstThumbnailAdapter extends android.support.v7.widget.RecyclerView.Adapter {
    private final String tag = "BurstThumbnailAdapter";
    List burstList;
    List leftPlaceholders;
    /**
     * Selected frames in tap order. Membership is tested through indexOfSelected by uri reference,
     * not with equals.
     */
    ArrayList selectedItems;
    /**
     * Slot width in pixels, written by layoutThumbnails before each notifyDataSetChanged.
     */
    int itemWidth;
    private List rightPlaceholders;
    private Context context;
    private BaseImageLoader downloader;
    private DisplayImageOptions displayOptions;
    private ArrayList holders;
    final AlbumPageBurstFragment parentFragment;
    private BurstSelectionCallback selectionObserver;

    {
        holders = new ArrayList();
    }

    public BurstThumbnailAdapter(AlbumPageBurstFragment parentFragment, Context paramContext, List paramList1, List paramList2, List paramList3, BaseImageLoader paramBaseImageLoader, BurstSelectionCallback selectionObserver) {
        this.parentFragment = parentFragment;
        burstList = paramList1;
        context = paramContext;
        downloader = paramBaseImageLoader;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_album_thumb_picture_loading).resetViewBeforeLoading(true)
                .imageScaleType(downloader.newOptions())
                .showImageOnFail(R.drawable.bg_album_no_pictures).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        leftPlaceholders = paramList2;
        rightPlaceholders = paramList3;
        selectedItems = new ArrayList();
        this.selectionObserver = selectionObserver;
    }

    @Override
    public final int getItemCount() {
        // Example: 2 placeholders per side and 5 frames give 9 positions.
        return burstList.size() + leftPlaceholders.size() + rightPlaceholders.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Placeholders get type -1 and frames the default type. RecyclerView pools holders by
        // type, so a placeholder holder is never rebound as a frame.
        int pos = -1;
        if (position >= leftPlaceholders.size()) {
            position = position - leftPlaceholders.size();
            if (position < burstList.size()) {
                pos = super.getItemViewType(position);
            }
        }
        return pos;
    }

    @Override
    public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder paramal, int position) {
        BurstThumbnailViewHolder viewHolder = (BurstThumbnailViewHolder) paramal;

        View itemView = viewHolder.itemView;

        //First set the width of the inflated item view.
        itemView.getLayoutParams().width = itemWidth;

        //Placeholder positions carry no image.
        if (position < leftPlaceholders.size() || position >= leftPlaceholders.size() + burstList.size()) {
            return;
        }

        String str = MediaUtils.formatTitle((MediaInfo) burstList.get(position - leftPlaceholders.size()), 1);
        parentFragment.cameraController.getMediaDb().displayImage(str, viewHolder.thumbImage, displayOptions);

        // The check icon and mask follow the selection on every bind, since holders are reused for
        // other frames.
        if (indexOfSelected((MediaInfo) burstList.get(position - leftPlaceholders.size())) >= 0) {
            viewHolder.choosedIcon.setVisibility(View.VISIBLE);
            viewHolder.maskView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.choosedIcon.setVisibility(View.GONE);
            viewHolder.maskView.setVisibility(View.GONE);
        }

    }

    /**
     * Linear search by uri reference with ==. Returns the position within selectedItems, or -1
     * when the frame is not selected.
     */
    public final int indexOfSelected(MediaInfo paramMediaInfo) {
        int i;
        for (i = 0; i < selectedItems.size(); i++) {
            if (((MediaInfo) selectedItems.get(i)).uri == paramMediaInfo.uri) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int viewType) {
        // Each slot is wrapped in a LinearLayout that is itemWidth wide and full height.
        LinearLayout newLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mItemViewLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        newLayout.setLayoutParams(mItemViewLayoutParams);

        // View.inflate with a root attaches the layout to newLayout and returns newLayout, which
        // becomes the holder's itemView.
        View inflate = View.inflate(paramViewGroup.getContext(), R.layout.item_albums_burst_thumbnail, newLayout);
        BurstThumbnailViewHolder viewHolder = new BurstThumbnailViewHolder(this, inflate);
        // Every holder gets the fragment's observer, so taps reach BurstSelectionObserver.
        if (selectionObserver != null) {
            viewHolder.setSelectionObserver(selectionObserver);
        }

        holders.add(viewHolder);

        return viewHolder;
    }
}
