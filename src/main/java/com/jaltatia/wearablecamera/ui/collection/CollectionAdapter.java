/*
 * Feeds the fragment's list of MediaCollection objects to a ListView, one row per collection. It
 * holds the same list reference that the fragment changes in onEventMainThread, so the fragment's
 * notifyDataSetChanged calls are what refresh the rows. Each row view is inflated once, and its
 * child views are cached in a CollectionViewHolder stored in the view's tag for reuse.
 */
package com.jaltatia.wearablecamera.ui.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.download.MediaCollection;

import java.util.List;

public final class CollectionAdapter extends BaseAdapter {
    private Context context;
    final CollectionChooseFragment fragment;
    /**
     * Elements must be MediaCollection, because getView casts each one.
     */
    private List collections;

    public CollectionAdapter(CollectionChooseFragment fragment, Context context, List collections) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.collections = collections;
    }

    @Override
    public final int getCount() {
        return this.collections.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.collections.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so after a removal the ids of later rows shift.
        return ((long)position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CollectionViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // attached; otherwise the holder is read back from the tag.
        if(convertView == null) {
            holder = new CollectionViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_listview_choose_collection, parent, false);
            holder.icon = convertView.findViewById(R.id.item_collection_icon);
            holder.name = convertView.findViewById(R.id.item_collection_name);
            holder.arrow = convertView.findViewById(R.id.item_collection_toright);
            convertView.setTag(holder);
        }
        else {
            holder = ((CollectionViewHolder)convertView.getTag());
        }

        holder.icon.setImageResource(R.drawable.icon_appsetting_camera);
        holder.arrow.setImageResource(R.drawable.btn_all_toright);
        // The label is the head string, the collection name and the tail string joined by spaces;
        // a collection named "Trip" gives "<head> Trip <tail>".
        holder.name.setText(this.fragment.getString(R.string.charger_from_backup_head) + " " + (((MediaCollection)this.collections.get(position))).getName() + " " + this.fragment.getString(R.string.charger_from_backup_tail));
        return convertView;
    }
}
