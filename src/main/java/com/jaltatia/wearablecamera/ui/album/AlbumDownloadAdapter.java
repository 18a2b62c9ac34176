/*
 * Feeds the download list: each row shows a DownloadEntry from the shared items list. A row is
 * inflated once, its views are kept in a DownloadItemViewHolder stored as the row's tag, and the
 * row is then reused. getView only resets the row to placeholders and passes the entry and holder
 * to the fragment's bindItemView, which fills in everything that depends on the task. All rows
 * share the two button listeners, and each listener finds its entry through the button's tag.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

import java.util.ArrayList;

/**
 * 缓存列表Adapter类
 */
public final class AlbumDownloadAdapter extends BaseAdapter {
    /**
     * AlbumDownloadFragment实例
     */
    final AlbumDownloadFragment fragment;

    /**
     * 列表点击监听
     */
    public View.OnClickListener cancelListener = new CancelClickListener(this);
    /**
     * One instance of each listener serves every row. The row's entry reaches them only through
     * the tag set on the button in getView.
     */
    public View.OnClickListener retryListener = new RetryClickListener(this);
    /**
     * 列表上下文
     */
    Context context;
    /**
     * 列表条目
     */
    ArrayList items;

    /**
     * The list is kept by reference, so entries the fragment adds to it show up after the next
     * notifyDataSetChanged or setAdapter.
     */
    public AlbumDownloadAdapter(AlbumDownloadFragment fragment, Context context, ArrayList items) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Every item must be a DownloadEntry; any other object in the list fails this cast.
        DownloadEntry entity = (DownloadEntry) getItem(position);
        DownloadItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_albums_download_listview, null);
            holder = new DownloadItemViewHolder(this);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_item);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.grid_item_type);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.grid_item_lockstate);
            holder.nameText = (TextView) convertView.findViewById(R.id.file_name);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_scale);
            // The bar is scaled to 100, so a percentage such as 40 from bindItemView fills 40
            // percent of it.
            holder.progressBar.setMax(100);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            holder.numText = (TextView) convertView.findViewById(R.id.file_num);
            holder.stateText = (TextView) convertView.findViewById(R.id.download_state);
            holder.errorText = (TextView) convertView.findViewById(R.id.error_state);
            holder.againButton = (ImageView) convertView.findViewById(R.id.download_again);
            holder.cancelButton = (ImageView) convertView.findViewById(R.id.download_cancel_done);

            convertView.setTag(holder);
        } else {
            holder = (DownloadItemViewHolder) convertView.getTag();
        }
        // A recycled row still shows the previous entry's texts and progress, so they are reset to
        // loading placeholders before binding.
        holder.nameText.setText(context.getResources().getString(R.string.albums_info_loading_text));
        holder.sizeText.setText(context.getResources().getString(R.string.albums_info_loading_text));
        holder.stateText.setText(context.getResources().getString(R.string.common_loading));
        holder.progressBar.setProgress(0);
        holder.cancelButton.setOnClickListener(cancelListener);
        holder.againButton.setOnClickListener(retryListener);

        // The listeners read the entry back from these tags. The tags must therefore be refreshed
        // on every bind, not only when the row is inflated.
        holder.cancelButton.setTag(entity);
        holder.againButton.setTag(entity);
        fragment.bindItemView(entity, holder);
        return convertView;
    }

}
