/*
 * Opens the album filtered to the tapped category's type key and uses the category's display name
 * as the activity title. The click position indexes the fragment's categories directly.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;
import android.widget.AdapterView;

final class CategoryItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    final AlbumCategoryFragment fragment;

    CategoryItemClickListener(AlbumCategoryFragment albumscategoryfragment)
    {
        fragment = albumscategoryfragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        fragment.albumActivity.showFilteredCg(((AlbumSection)fragment.categories.get(i)).date);
        fragment.albumActivity.setTitle(((AlbumSection)fragment.categories.get(i)).title);
    }
}
