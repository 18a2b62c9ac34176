/*
 * Holds one slot of the strip and toggles its frame in the adapter's selection on tap. It then
 * tells the selection observer and updates the activity's selection count.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.ImageView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;

final class BurstThumbnailViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {
    public BurstSelectionCallback selectionObserver;
    View itemView;
    ImageView choosedIcon;
    ImageView thumbImage;
    View maskView;
    final BurstThumbnailAdapter adapter;

    public BurstThumbnailViewHolder(final BurstThumbnailAdapter calledFrom, View paramView) {
        super(paramView);
        adapter = calledFrom;

        itemView = paramView;
        choosedIcon = (ImageView) paramView.findViewById(R.id.id_index_gallery_item_choosed_icon);
        thumbImage = (ImageView) paramView.findViewById(R.id.id_index_gallery_item_image);
        maskView = paramView.findViewById(R.id.id_album_burst_recycle_mask);

        // Clicks are listened for only when the image view is found inside the slot.
        if (thumbImage != null) {
            paramView.setOnClickListener(this);
        }
    }
    public void setSelectionObserver(BurstSelectionCallback selectionObserver){
        this.selectionObserver=selectionObserver;
    }

    @Override
    public void onClick(View paramView) {
        // getAdapterPosition returns -1 when the holder has no position. Both that case and
        // placeholder slots fall outside 0..size-1 and are ignored.
        int index = this.getAdapterPosition() - adapter.leftPlaceholders.size();
        if ((index < 0) || (index >= adapter.burstList.size())) {
            return;
        }
        if (choosedIcon != null) {
            // A selected frame is removed at the index indexOfSelected returns; an unselected one
            // is appended. Icon and mask are changed directly, without a rebind.
            int selectedIndex = adapter.indexOfSelected((MediaInfo) adapter.burstList.get(index));
            if (selectedIndex >= 0) {
                choosedIcon.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                adapter.selectedItems.remove(selectedIndex);
            } else {
                choosedIcon.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                adapter.selectedItems.add(adapter.burstList.get(index));
            }
        }
        if (selectionObserver != null) {
            // The observer receives the burstList index, not the adapter position.
            selectionObserver.onSelectionChanged(index);
        }

        for (int i = 0; i < adapter.selectedItems.size(); i++) {
        }

        adapter.parentFragment.activity.updateSelectionCount(adapter.selectedItems.size());
    }
}
