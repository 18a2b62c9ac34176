package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

/**
 * Builds the rows of a ListDialog from the dialog's own item list. Each item must be an
 * AlbumListItem, whose type chooses one of three row layouts and whose text fills the row. Rows
 * are recycled through a ListDialogViewHolder kept in the view's tag, and each row gets a corner
 * background from its position.
 */
final class ListDialogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    final ListDialog dialog;

    public ListDialogAdapter(ListDialog dialog, Context ctx){
        this.dialog = dialog;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // Reads the dialog's list on every call, so changes show once the adapter is notified.
        return dialog.items.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; items carry no ids of their own.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a message, type 1 a red option, and any other value a blue option (view type 2).
        int type = ((AlbumListItem)dialog.items.get(position)).type;
        return (type == 0 || type == 1) ? type : 2;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2) so recycled views only come
        // back for rows of the same type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ListDialogViewHolder holder;
        int type = getItemViewType(position);
        // New rows are inflated by type; recycled rows reuse the holder in their tag, which fits
        // because recycling stays within one view type.
        if (convertView == null) {
            switch (type){
                case 0: //alert message
                    view = inflater.inflate(R.layout.item_listview_dialog_msg, parent, false);
                    break;
                case 1: //option with red color
                    view = inflater.inflate(R.layout.item_listview_dialog_option_red, parent, false);
                    break;
                default://option with blue color
                    view = inflater.inflate(R.layout.item_listview_dialog_option_blue, parent, false);
                    break;
            }
            holder = new ListDialogViewHolder(this);
            holder.textView = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ListDialogViewHolder) view.getTag();
        }
        holder.textView.setText(((AlbumListItem)dialog.items.get(position)).text);
        // Corner shape by position: one item gets the single shape, the first the top, the last
        // the bottom, the rest plain. Example: three items give top, normal, bottom.
        if(dialog.items.size() == 1)
            view.setBackgroundResource(R.drawable.dialog_item_corner_single);
        else if(position == 0)
            view.setBackgroundResource(R.drawable.dialog_item_corner_top);
        else if(position == dialog.items.size() - 1)
            view.setBackgroundResource(R.drawable.dialog_item_corner_bottom);
        else
            view.setBackgroundResource(R.drawable.dialog_item_corner_normal);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Message rows (type 0) are disabled, so they cannot be clicked.
        return ((AlbumListItem)dialog.items.get(position)).type != 0;
    }
}
