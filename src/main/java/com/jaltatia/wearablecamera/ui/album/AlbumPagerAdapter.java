/*
 * Turns each MediaInfo in mediaList into a full-page view for AlbumViewPagerFragment.
 * instantiateItem inflates the page, tags it with an ItemTag, picks a branch from the typeFlags
 * bits, shows a screennail through the image loader and starts a download through DownloadCache
 * with a photo, burst or video callback that sets up that page's stubs and taps. The fragment is
 * read for its attached state, full-screen mode and background colours. destroyItem cancels a
 * page's pending image load before removing it.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.core.download.DownloadCache;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.List;

/**
 * ViewPager adapter of {@link AlbumViewPagerFragment}.
 */
public final class AlbumPagerAdapter extends PagerAdapter {

    /**
     * kindVideo and kindPhoto only choose between videoOptions and pictureOptions in displayImage.
     */
    private final int kindVideo = 0;

    private final int kindPhoto = 1;

    List mediaList;

    AlbumViewPagerFragment fragment;

    private BaseImageLoader downloader;

    private DownloadCache fileLoader;

    private DisplayImageOptions pictureOptions;

    private DisplayImageOptions videoOptions;

    public AlbumPagerAdapter(AlbumViewPagerFragment fragment, List mediaList, BaseImageLoader downloader,
            DownloadCache fileLoader) {
        this.mediaList = mediaList;
        this.fragment = fragment;
        this.downloader = downloader;
        this.fileLoader = fileLoader;
        // inScaled false keeps BitmapFactory from rescaling decoded bitmaps for screen density;
        // both option sets share it and differ only in the loading placeholder.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        // resetViewBeforeLoading clears the previous image, so a page does not show another item's
        // picture while loading.
        this.pictureOptions = new DisplayImageOptions.Builder().decodingOptions(opt).showImageOnLoading(R.drawable.bg_album_page_picture_loading)
                .resetViewBeforeLoading(true)
                .imageScaleType(downloader.newOptions())
                .showImageOnFail(R.drawable.bg_album_no_pictures)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        this.videoOptions = new DisplayImageOptions.Builder().decodingOptions(opt).showImageOnLoading(R.drawable.bg_album_page_video_loading)
                .resetViewBeforeLoading(true)
                .imageScaleType(downloader.newOptions())
                .showImageOnFail(R.drawable.bg_album_no_pictures)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Pages for flags 0x2000, 0x8000 and 0x10000 show the screennail titled with argument 1
     * through videoOptions, then hand the download to a VideoLoadCallback, which shows the video
     * stub.
     */
    private void bindItemView(MediaInfo med, View v) {
        // 首先加载缩略图
        ImageView imageView = (ImageView) v.findViewById(R.id.media_sreennail);
        String thumbTitle = MediaUtils.formatTitle(med, 1);
        this.displayImage(thumbTitle, imageView, this.kindVideo);
        String downloadTitle = MediaUtils.formatTitle(med, 1);
        VideoLoadCallback holder = new VideoLoadCallback(this, v);
        this.fileLoader.download(med, holder);
    }

    private void displayImage(String fileTitle, ImageView view, int kind) {
        DisplayImageOptions options = null;
        if (kind == this.kindPhoto) {
            options = this.pictureOptions;
        } else {
            options = this.videoOptions;
        }
        this.downloader.displayImage(fileTitle, view, options);
    }

    // Keeps the page only if it still shows the same media at its position
    @Override
    public int getItemPosition(Object object) {
        // The page stays only if the media at size minus stored position minus one is the same
        // object, compared with ==; with 5 items, index 1 stored position 3, and 5-3-1 gives 1
        // again.
        ItemTag tag = (ItemTag) ((View) object).getTag();

        // A page whose index is at or past the current last index is always reported as gone, so
        // the pager recreates it.
        if (tag.index >= (mediaList.size() - 1)) {
            Logger.flush();
            return PagerAdapter.POSITION_NONE;
        }

        int newPotison = mediaList.size() - tag.position - 1;
        if (newPotison >= 0 && newPotison < mediaList.size() && tag.media == mediaList.get(newPotison)) {
            Logger.flush();
            return PagerAdapter.POSITION_UNCHANGED;
        } else {
            Logger.flush();
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaInfo mediaInfo = (MediaInfo) mediaList.get(position);

        // Initializes view objects for this position
        View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_albums_viewpager, container, false);

        // Fragment is detached: discard the view
        if (fragment.getActivity() == null) {
            v = null;
            return v;
        }

        // Background colour follows the fragment's full-screen mode at creation; pages already
        // built keep theirs.
        if (fragment.isFullScreen()) {
            v.setBackgroundColor(fragment.getDarkBgColor());
        } else {
            v.setBackgroundColor(fragment.getLightBgColor());
        }

        // Save the position info in the view's tag
        ItemTag holder = new ItemTag();
        holder.index = position;
        // position counts from the end of the list: with 5 items, index 0 stores 4.
        holder.position = mediaList.size() - 1 - position;
        holder.media = mediaInfo;
        v.setTag(holder);

        // Branches are tested in this order, so a value with several bits takes the first match,
        // and a value with none of them gets a page that is still added but loads nothing; photo
        // and burst pages use the title built with argument 2 and pictureOptions.
        if ((mediaInfo.typeFlags & 0x1000) != 0) {
            ImageView imageView = (ImageView) v.findViewById(R.id.media_sreennail);
            String downloadTitle = MediaUtils.formatTitle(mediaInfo, 2);

            this.displayImage(downloadTitle, imageView, this.kindPhoto);

            PhotoLoadCallback loadCallback = new PhotoLoadCallback(this, v);
            fileLoader.download(mediaInfo, loadCallback);
        } else if ((mediaInfo.typeFlags & 0x10000) != 0) {
            this.bindItemView(mediaInfo, v);
        } else if ((mediaInfo.typeFlags & 0x2000) != 0) {
            this.bindItemView(mediaInfo, v);
        } else if ((mediaInfo.typeFlags & 0x4000) != 0) {
            ImageView imageView = (ImageView) v.findViewById(R.id.media_sreennail);
            String downloadTitle = MediaUtils.formatTitle(mediaInfo, 2);

            this.displayImage(downloadTitle, imageView, this.kindPhoto);

            BurstLoadCallback loadCallback = new BurstLoadCallback(this, v);
            fileLoader.download(mediaInfo, loadCallback);
        } else if ((mediaInfo.typeFlags & 0x8000) != 0) {
            this.bindItemView(mediaInfo, v);
        }

        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return v;
    };

    // Cancels the image load of the page and removes it
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        View view = v.findViewById(R.id.media_sreennail);
        // Cancelling before removal stops a pending load from filling a page that is already gone.
        if (view != null) {
            Logger.flush();
            this.downloader.cancelDisplayTask((ImageView) view);
        }
        container.removeView(v);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view, so identity decides which view belongs to it.
        return view.equals(object);
    }
}
