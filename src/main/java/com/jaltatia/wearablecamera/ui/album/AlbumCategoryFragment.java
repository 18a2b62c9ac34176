/*
 * Shows the camera's media grouped by type in a pull-to-refresh list, with one row for each type
 * that has items. On activity creation it registers for device events, connects the shared
 * categories list to a CategoryAdapter and queries counts under a per-fragment sourceId.
 * onEventMainThread forwards matching events to CategoryHandler, which fills categories and calls
 * loadCategory for up to three previews per type, one type after another. Taps open the filtered
 * album, and showing the fragment switches the activity to tab 2.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.view.OnRefreshListener;
import com.jaltatia.wearablecamera.ui.view.RefreshListView;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;

public final class AlbumCategoryFragment extends Fragment implements OnRefreshListener
{
    /**
     * Display names for the types. Index j here pairs with categoryTypes[j], so both arrays must
     * keep the same order and length.
     */
    static final int[] titleResIds = {
        R.string.type_gallary_image_cn,
        R.string.type_gallary_video_cn,
        R.string.type_gallary_burst_cn,
        R.string.type_gallary_delay_cn,
        R.string.type_gallary_loop_cn
    };
    /**
     * Type keys as they appear in the count map. This order also sets the row order in the list.
     */
    public static final String[] categoryTypes = {
        "image",
        "video",
        "burst",
        "elapsed",
        "loop"
    };
    private View rootView;
    private Context context;
    private CategoryAdapter adapter;
    private DownloadManager mediaService;
    private Handler handler;
    RefreshListView listView;
    /**
     * Request id issued in onCreateView. Replies that carry any other id are dropped.
     */
    private int sourceId;
    /**
     * Set by CategoryHandler to whether the last handled reply carried a non-zero error code.
     */
    boolean loading = false;
    /**
     * The same list instance the adapter displays. CategoryHandler clears and refills it, so
     * replacing it would detach the adapter.
     */
    ArrayList categories;
    AlbumActivity albumActivity;
    /**
     * Stays 0 after onActivityCreated. It is only sent as arg2 of each message, where the handler
     * logs it on failure.
     */
    private int currentIndex;

    // Hides the list while there are no categories to show.
    static void updateListVisibility(AlbumCategoryFragment albumscategoryfragment)
    {
        if(albumscategoryfragment.categories.size() == 0)
            albumscategoryfragment.listView.setVisibility(8);
        else
            albumscategoryfragment.listView.setVisibility(0);
    }

    public final CategoryAdapter getAdapter()
    {
        return adapter;
    }

    public final void loadCategory(String s, int i)
    {
        // Pages media of type s under this fragment's sourceId. CategoryHandler passes at most 3
        // as i, one per thumbnail.
        mediaService.schedulePagedMediaList("", s, i, sourceId);
    }

    public final ArrayList getCategories()
    {
        return categories;
    }

    public final int getSourceId()
    {
        return sourceId;
    }

    @Override
    public final void onRefresh()
    {
        // Ends the pull gesture at once without issuing a new query.
        listView.onRefreshComplete();
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        Logger.flush();
        context = getActivity();
        handler = new CategoryHandler(this);
        albumActivity = (AlbumActivity) getActivity();
        mediaService = albumActivity.getDeviceContext().getStorageModule();
        // Registers for CommandEvent delivery. This is paired with unregisterListener in
        // onDestroyView.
        mediaService.getDeviceContext().registerListener(this);
        categories = new ArrayList();
        listView = (RefreshListView)rootView.findViewById(R.id.category_refresh_listview);
        ((ListView)listView.getContentView()).setOnItemClickListener(new CategoryItemClickListener(this));
        listView.setOnRefreshListener(this);
        // The adapter shares categories, so later edits to the list appear after
        // notifyDataSetChanged.
        adapter = new CategoryAdapter(context, mediaService.getMediaDb(), categories);
        ((ListView)listView.getContentView()).setAdapter(adapter);
        ((ListView)listView.getContentView()).setSelector(new ColorDrawable(getResources().getColor(R.color.listview_selector)));
        // CategoryHandler hides this indicator when it handles a matching reply.
        albumActivity.showLoading();
        currentIndex = 0;
        // Issued last, once handler, categories and adapter exist, because the reply path uses all
        // three. Its events come back through onEventMainThread.
        mediaService.scheduleMediaQuery("all", sourceId);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final Animator onCreateAnimator(int i, boolean flag, int j)
    {
        Animator animator = FragmentAnimator.createAnimator(this, i, flag, j);
        if(animator == null)
        {
            return super.onCreateAnimator(i, flag, j);
        } else
        {
            return animator;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = layoutinflater.inflate(R.layout.fragment_albums_category, viewgroup, false);
        // Runs before onActivityCreated, so sourceId is set before any request uses it.
        sourceId = WearableCameraApplication.getInstance().nextRequestId();
        return rootView;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        mediaService.getDeviceContext().unregisterListener(this);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
    }

    public final void onEventMainThread(CommandEvent commandevent)
    {
        if(commandevent.requestId != sourceId)
            return;
        Message message = handler.obtainMessage();
        switch(commandevent.command)
        {
        // Command 69 becomes message 1, which CategoryHandler reads as per-type counts. Command 21
        // becomes message 2, one page of media for a single type.
        case 69:
            message = handler.obtainMessage(1);
            break;

        case 21:
            message = handler.obtainMessage(2);
            break;

        default:
            // Other commands are logged but still sent with what 0. The handler then only hides
            // the loading indicator and sets loading.
            Logger.error("AlbumsCategoryFragmemt", (new StringBuilder("Unexpected cmd callback:")).append(commandevent.command).toString());
            break;
        }
        message.arg1 = commandevent.errorCode;
        message.arg2 = currentIndex;
        // The request id is wrapped again so the handler can recheck it against the fragment it
        // holds.
        message.obj = new FetchResult(commandevent.requestId, commandevent.data);
        handler.sendMessage(message);
    }

    @Override
    public final void onHiddenChanged(boolean flag)
    {
        super.onHiddenChanged(flag);
        // Reselects the tab only when the fragment is being shown again.
        if(!flag)
            selectTab();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        selectTab();
    }

    private void selectTab()
    {
        AlbumActivity albumactivity = (AlbumActivity)getActivity();
        albumactivity.switchTab(2);
    }
}
