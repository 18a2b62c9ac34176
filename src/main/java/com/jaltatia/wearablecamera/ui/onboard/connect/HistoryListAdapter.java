/*
 * Fills the saved-device history list: each row shows a dock or camera icon, the device SSID, and
 * a connected or disconnected marker. getCount and getItem use the list given to the constructor,
 * while getView reads each row from the fragment's devices list, so the two must hold the same
 * entries for positions to line up. notifyDataSetChanged logs the fragment state before the list
 * view is redrawn.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.DevInfo;

import java.util.List;

final class HistoryListAdapter extends BaseAdapter {
    private List items;
    private LayoutInflater inflater;
    final DeviceListFragment fragment;

    public HistoryListAdapter(DeviceListFragment fragment, Context context, List items) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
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
    public final long getItemId(int id) {
        // The row position doubles as its id, so ids are not stable when the list changes.
        return id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        HistoryViewHolder holder;
        // A new row gets its child views looked up once and stored in its tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            holder = new HistoryViewHolder(this);
            view = inflater.inflate(R.layout.item_main_history_list, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.category);
            holder.nameText = (TextView) view.findViewById(R.id.item_list_content);
            holder.statusText = (TextView) view.findViewById(R.id.isConnectTv);
            holder.statusIcon = (ImageView) view.findViewById(R.id.isConnectIv);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
            view = convertView;
        }

        // Indexes fragment.devices, not items, with the same position.
        DevInfo history = (DevInfo) fragment.devices.get(position);
        if (history.isSmartCharger()) {
            holder.icon.setImageResource(R.drawable.icon_history_device_list_item_dock);
        } else {
            holder.icon.setImageResource(R.drawable.icon_history_device_list_item_camera);
        }

        holder.nameText.setText(history.ssid);

        if (history.connected) {
            holder.statusIcon.setImageResource(R.drawable.icon_connect_hasconnect);
            holder.statusText.setText(R.string.main_connect_is_connect);
        } else {
            holder.statusIcon.setImageResource(R.drawable.icon_connect_disconnect);
            // Clearing the label matters because a recycled row may still show the connected text
            // from an earlier device.
            holder.statusText.setText("");
        }
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        fragment.logState();
        super.notifyDataSetChanged();
    }
}
