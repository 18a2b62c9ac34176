/*
 * Applies device replies on the main thread to an AlbumCategoryFragment held only through a weak
 * reference. A count reply (what 1) rebuilds the fragment's categories from the per-type counts
 * and requests previews for the first type. Each page reply (what 2) stores up to three MediaInfo
 * items on the category at currentIndex and requests the next type, so previews load one category
 * at a time. Both paths hide the loading indicator and refresh the adapter and the list
 * visibility.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

final class CategoryHandler extends Handler
{

    /**
     * Weak, so a pending message cannot keep a destroyed fragment alive.
     */
    WeakReference fragmentRef;
    /**
     * Index into categories of the type whose page was last requested. It is separate from the
     * fragment's own currentIndex.
     */
    int currentIndex = 0;

    public CategoryHandler(AlbumCategoryFragment albumscategoryfragment)
    {
        fragmentRef = new WeakReference(albumscategoryfragment);
    }

    @Override
    public final void handleMessage(Message message)
    {
        AlbumCategoryFragment albumscategoryfragment = (AlbumCategoryFragment)fragmentRef.get();
        if(albumscategoryfragment == null)
        {
            Logger.info("AlbumsCategoryFragmemt", "Fragment has already been cleared");
            return;
        }
        FetchResult fetchresult = (FetchResult)message.obj;
        // Drops results tagged for another request.
        if(fetchresult.sourceId != albumscategoryfragment.getSourceId())
        {
            Logger.flush();
            return;
        }
        // Done for every accepted message, including failures and unknown what values.
        albumscategoryfragment.albumActivity.hideLoading();
        boolean flag;
        if(message.arg1 != 0)
            flag = true;
        else
            flag = false;
        albumscategoryfragment.loading = flag;
        CategoryAdapter categoryadapter = albumscategoryfragment.getAdapter();
        ArrayList arraylist = albumscategoryfragment.getCategories();
        switch(message.what)
        {
        default:
            break;

        case 2:
            // arg2 here is the fragment's currentIndex, not this handler's.
            if(message.arg1 != 0)
            {
                Logger.error("AlbumsCategoryFragmemt", (new StringBuilder("Failed to fetch media list:")).append(message.arg2).toString());
                AlbumActivity.showToast(albumscategoryfragment.getResources().getString(R.string.fail_to_fetch_media_list));
            } else
            if(arraylist.size() != 0 && currentIndex != arraylist.size())
            {
                ArrayList arraylist1 = (ArrayList)fetchresult.payload;
                AlbumSection album = (AlbumSection)arraylist.get(currentIndex);
                // An empty page clears the previews and breaks out without notifying the adapter
                // or requesting the next type. Later types therefore keep their loading
                // thumbnails.
                if(arraylist1.size() == 0)
                {
                    album.mediaItems = null;
                    break;
                }
                // The three-slot array is made once per category and overwritten in place, and
                // slots past the page size become null. Example: a page of 2 fills [0] and [1] and
                // nulls [2].
                if(album.mediaItems == null)
                    album.mediaItems = new MediaInfo[3];
                for(int i = 0; i < 3; i++)
                    if(i < arraylist1.size())
                        album.mediaItems[i] = (MediaInfo)arraylist1.get(i);
                    else
                        album.mediaItems[i] = null;

                categoryadapter.notifyDataSetChanged();
                AlbumCategoryFragment.updateListVisibility(albumscategoryfragment);
                // Request previews for the next category in turn.
                if(currentIndex != arraylist.size() - 1)
                {
                    // Example: with categories image, burst and elapsed, the image page moves
                    // currentIndex from 0 to 1 and burst is requested.
                    currentIndex = 1 + currentIndex;
                    String s1 = ((AlbumSection)arraylist.get(currentIndex)).date;
                    int k = Integer.valueOf(((AlbumSection)arraylist.get(currentIndex)).key).intValue();
                    // The count is capped at 3, so a type with 5 items asks for 3 and a type with
                    // 2 asks for 2.
                    if(k > 3)
                        k = 3;
                    albumscategoryfragment.loadCategory(s1, k);
                }
            }
            break;

        case 1:
            if(message.arg1 != 0)
            {
                Logger.error("AlbumsCategoryFragmemt", (new StringBuilder("Failed to fetch media count info:")).append(message.arg2).toString());
                AlbumActivity.showToast(albumscategoryfragment.getResources().getString(R.string.fail_to_fetch_media_count_info));
            } else
            {
                // Map from type key to Integer count. Every key in categoryTypes must be present,
                // since each value is unboxed.
                HashMap hashmap = (HashMap)fetchresult.payload;
                HashMap hashmap1 = new HashMap();
                // Clears the list the adapter shows; the rows are rebuilt below.
                arraylist.clear();
                // Types with a zero count are skipped. The rest become sections with empty
                // previews, keyed by type.
                for(int j = -1 + AlbumCategoryFragment.categoryTypes.length; j >= 0; j--)
                {
                    String s = AlbumCategoryFragment.categoryTypes[j];
                    if(((Integer)hashmap.get(s)).intValue() == 0)
                        continue;
                    AlbumSection album1 = new AlbumSection();
                    album1.date = s;
                    album1.title = WearableCameraApplication.getInstance().getResources().getString(AlbumCategoryFragment.titleResIds[j]);
                    album1.key = ((Integer)hashmap.get(s)).toString();
                    album1.mediaItems = null;
                    hashmap1.put(AlbumCategoryFragment.categoryTypes[j], album1);
                }

                // The second pass adds sections in categoryTypes order. Example: counts image 5,
                // video 0, burst 2, elapsed 1 and loop 0 give image, burst, elapsed.
                for(int l = 0; l < AlbumCategoryFragment.categoryTypes.length; l++)
                    if(hashmap1.containsKey(AlbumCategoryFragment.categoryTypes[l]))
                        arraylist.add(hashmap1.get(AlbumCategoryFragment.categoryTypes[l]));

                if(arraylist.size() > 0)
                {
                    // Restarts the chain by requesting the first type's previews, capped at 3
                    // items.
                    currentIndex = 0;
                    String s2 = ((AlbumSection)arraylist.get(currentIndex)).date;
                    int i1 = Integer.valueOf(((AlbumSection)arraylist.get(currentIndex)).key).intValue();
                    if(i1 > 3)
                        i1 = 3;
                    albumscategoryfragment.loadCategory(s2, i1);
                }
                // Runs even when no type has items, so updateListVisibility can hide the list.
                categoryadapter.notifyDataSetChanged();
                AlbumCategoryFragment.updateListVisibility(albumscategoryfragment);
            }
            break;
        }
    }
}
