/*
 * Cancelable translucent dialog that lists the given items through ListDialogAdapter and passes
 * row clicks to an optional caller listener.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltatia.wearablecamera.R;

import java.util.ArrayList;

public final class ListDialog extends Dialog implements AdapterView.OnItemClickListener{

    ListView listView;
    ListDialogAdapter adapter;
    ArrayList items;
    AdapterView.OnItemClickListener itemClickListener;

    public ListDialog(Context ctx, ArrayList items){
        super(ctx, R.style.dialog_translucent);
        setContentView(R.layout.dialog_list);
        setCancelable(true);
        listView = (ListView) findViewById(R.id.listview);
        // Assigned before the adapter is built because the adapter reads this list directly on
        // each call rather than holding its own copy.
        this.items = items;
        adapter = new ListDialogAdapter(this,ctx);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Registers the listener on the list view in place of this dialog, so later clicks reach it
     * without passing through onItemClick; returns this for chaining.
     */
    public ListDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        listView.setOnItemClickListener(itemClickListener);
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Until a listener is set, row clicks are dropped.
        if (itemClickListener != null)
            itemClickListener.onItemClick(adapterView,view,i,l);
    }
}
