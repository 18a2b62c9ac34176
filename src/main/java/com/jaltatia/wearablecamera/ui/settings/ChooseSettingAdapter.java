/*
 * Feeds ChooseSettingFragment's choice list by reading the owner's options and selectedIndex
 * fields on every call, so changes to those fields appear on the next redraw.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

public final class ChooseSettingAdapter extends BaseAdapter {
    final ChooseSettingFragment owner;

    public ChooseSettingAdapter(ChooseSettingFragment chooseSettingFragment) {
        owner = chooseSettingFragment;
    }

    public final int getCount() {
        return owner.options.size();
    }

    public final Object getItem(int position) {
        return owner.options.get(position);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * Reuses convertView when the list supplies one. Only the row whose position equals
     * selectedIndex gets the visible mark, so with -1 no row is marked.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = owner.getActivity().getLayoutInflater().inflate(R.layout.item_fragment_choose,
                    parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.setting_item_choose_tv);
        View selectedView = convertView.findViewById(R.id.setting_item_choose_img);
        // The cast requires each option to be a CharSequence, which holds because the owner adds
        // only Strings.
        textView.setText((CharSequence) owner.options.get(position));
        selectedView.setVisibility(owner.selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
