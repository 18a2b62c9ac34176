/*
 * Feeds a list of Wi-Fi ScanResult objects to an AdapterView and shows only each network's SSID in
 * an item_main_list_content row. The list is kept by reference, so changes made by the caller
 * appear after notifyDataSetChanged. Every element must be a ScanResult, or getView throws
 * ClassCastException.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

import java.util.List;

public final class WifiListAdapter extends BaseAdapter {

    public WifiListAdapter(Context context1, List list) {
        context = context1;
        items = list;
    }

    private Context context;
    private List items;

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        WifiItemViewHolder itemViewHolder;
        // A recycled row already carries its holder in its tag. A new row is inflated with
        // attachToRoot false, because the AdapterView adds the row itself.
        if (view == null) {
            itemViewHolder = new WifiItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_main_list_content, viewgroup, false);
            itemViewHolder.text = (TextView) view.findViewById(R.id.item_list_content);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (WifiItemViewHolder) view.getTag();
        }
        itemViewHolder.text.setText(((ScanResult) items.get(i)).SSID);
        return view;
    }
}
