package com.jaltatia.wearablecamera.ui.view;

import android.widget.TextView;

/**
 * Caches the text view of one ListDialog row, stored in the row's tag for reuse.
 */
final class ListDialogViewHolder {
    final ListDialogAdapter adapter;
    public TextView textView;

    ListDialogViewHolder(final ListDialogAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
