/*
 * Feeds a sticky-header grid where each position in items is an AlbumItem: the header library
 * groups positions by getHeaderId, getHeaderView renders the group's date title and getView
 * renders the cell. Cells and headers reuse convertView through tag holders, so every visible
 * property is set again on each bind. The image loader and the DisplayImageOptions built once in
 * the constructor are shared by all cells. setThumbSize only changes the size applied the next
 * time a cell is bound. Every accessor casts to AlbumItem, so items must hold only that type.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;

import java.util.List;

/**
 * Grid adapter of album items with date headers.
 */
public final class AlbumGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    /** items list */
    private List items;

    private Context context;

    /**
     * Edge length of each square cell, applied to both the cell and its thumbnail on every bind.
     */
    private int thumbSize;

    private LayoutInflater inflater;

    BaseImageLoader fileLoader;

    DisplayImageOptions imageOptions;

    /**
     * Constructor with parameters.
     * 
     * @param context the context
     * @param fileLoader the image loader
     * @param items album list
     * @param thumbSize image ImageView's size
     */
    public AlbumGridAdapter(Context context, BaseImageLoader fileLoader, List items, int thumbSize) {
        this.context = context;
        this.items = items;
        this.thumbSize = thumbSize;
        this.inflater = LayoutInflater.from(context);
        this.fileLoader = fileLoader;
        // Options shared by every cell: a placeholder while loading, a fallback on failure, memory
        // and disk caching, EXIF orientation, and the scale type supplied by the loader.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_album_thumb_picture_loading)
                .imageScaleType(this.fileLoader.newOptions())
                .showImageOnFail(R.drawable.bg_album_picture_loadfail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Consecutive positions with the same headerId fall under one header; the value is precomputed
     * on each AlbumItem.
     */
    @Override
    public long getHeaderId(int position) {
        return ((AlbumItem) items.get(position)).headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // An item with a null uri gets the footer layout instead of a date header; that view has
        // no HeaderHolder tag and is inflated fresh every time.
        if (((AlbumItem) items.get(position)).media.uri == null) {
            convertView = inflater.inflate(R.layout.pull_to_refresh_footer, parent, false);
        } else {
            HeaderHolder holder;
            // The instanceof test keeps a recycled footer view, which carries no HeaderHolder tag,
            // from being cast as a header.
            if (convertView == null || !(convertView.getTag() instanceof HeaderHolder)) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.item_albums_grid_header, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            // The date is the uri text before the first "-", which must hold at least eight
            // characters or substring throws; for "12345678-x" the title reads 1234, the year
            // suffix, 56, the month suffix, 78, the day suffix.
            String time = (((AlbumItem) items.get(position)).media.uri).split("-")[0];
            time = time.substring(0, 4) + context.getResources().getString(R.string.date_year)
                    + time.substring(4, 6) + context.getResources().getString(R.string.date_month)
                    + time.substring(6, 8) + context.getResources().getString(R.string.date_day);

            holder.titleView.setText(time);
        }
        return convertView;
    }

    /**
     * 设置图片显示区域大小
     * 
     * @param thumbSize the thumbSize to set
     */
    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        GridItemHolder holder;

        // A new cell inflates its layout, caches its child views in a GridItemHolder tag and sizes
        // itself to a thumbSize square.
        if (convertView == null) {
            holder = new GridItemHolder();
            convertView = inflater.inflate(R.layout.item_albums_grid_img, viewGroup, false);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_item);

            holder.typeIcon = (ImageView) convertView.findViewById(R.id.grid_item_type);

            holder.lockIcon = (ImageView) convertView.findViewById(R.id.grid_item_lockstate);

            holder.selectIcon = (ImageView) convertView.findViewById(R.id.grid_item_select);
            holder.maskView = convertView.findViewById(R.id.grid_item_mask);

            holder.durationLabel = (TextView) convertView.findViewById(R.id.grid_item_label);

            holder.bottomMask = (ImageView) convertView.findViewById(R.id.mask_buttom_imageview);

            ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
            params.width = thumbSize;
            params.height = thumbSize;
            convertView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
            holder.thumbnail.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
            // Cancels the current possible downloading of this image thumbnail
            this.fileLoader.cancelDisplayTask(holder.thumbnail);
            // resize
            final ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
            // Size is applied again on reuse because thumbSize may have changed since this view
            // was inflated.
            params.width = thumbSize;
            params.height = thumbSize;
            convertView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
            holder.thumbnail.setLayoutParams(params);
        }

        // Selected items show both the check icon and the dim mask; both are hidden otherwise,
        // since a reused cell may still show them from an earlier item.
        if (((AlbumItem) items.get(i)).selected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }

        MediaInfo item = ((AlbumItem) items.get(i)).media;
        String originalTitle = MediaUtils.formatTitle(item, 1);
        // The thumbnail is requested by the title formatTitle builds from the media with argument
        // 1, using the shared imageOptions.
        this.fileLoader.displayImage(originalTitle, holder.thumbnail, this.imageOptions);
        // 显示锁定图标
        if (item.locked) {
            holder.lockIcon.setImageResource(R.drawable.icon_album_item_locked);
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // 显示时间标签
        holder.durationLabel.setVisibility(View.GONE);

        // 显示媒体图标
        switch (item.typeFlags) {
            // typeFlags is matched as a whole value, so a value carrying any extra bit falls to
            // default and shows no type icon; 8192 and 65536 share the video icon and label.
            case 4096:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_photo);
                holder.typeIcon.setVisibility(View.VISIBLE);
                break;
            case 8192:
            case 65536:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_video);
                holder.typeIcon.setVisibility(View.VISIBLE);
                // 显示视频时间标签
                holder.durationLabel.setVisibility(View.VISIBLE);
                // A zero duration shows a fixed "00:00" instead of going through formatDuration.
                if (item.duration == 0) {
                    holder.durationLabel.setText("00:00");
                } else {
                    holder.durationLabel.setText(item.formatDuration());
                }
                break;
            case 16384:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_burst);
                holder.typeIcon.setVisibility(View.VISIBLE);
                // 显示连拍数目标签
                holder.durationLabel.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns the int count into text; setText with a
                // bare int would be read as a string resource id.
                holder.durationLabel.setText("" + item.count);
                break;
            // 32768 shows the timelapse icon and leaves the label hidden from the reset above.
            case 32768:
                holder.typeIcon.setImageResource(R.drawable.icon_album_category_timelapse);
                holder.typeIcon.setVisibility(View.VISIBLE);
                break;
            default:
                // 视图总是有复用的可能性，所以没有匹配的条件时一定要隐藏
                holder.typeIcon.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }
}
