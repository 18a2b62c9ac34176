/*
 * Renders each AlbumSection as a row with its name, item count, up to three preview thumbnails and
 * a type icon. Rows are recycled through a CategoryViewHolder kept in the view tag. Thumbnails
 * load through the BaseImageLoader with one shared DisplayImageOptions, which caches in memory and
 * on disk and shows the loading drawable on failure.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;

import java.util.ArrayList;

public final class CategoryAdapter extends ArrayAdapter
{
    private Context context;
    private int itemLayout;
    private DisplayImageOptions imageOptions;
    /**
     * Thumbnail slot ids. Index 0 is the view that receives the last preview.
     */
    private int thumbIds[] = {
        R.id.preview_image1, R.id.preview_image2, R.id.preview_image3
    };
    private BaseImageLoader mediaSource;

    public CategoryAdapter(Context context1, BaseImageLoader baseimageloader, ArrayList arraylist)
    {
        super(context1, R.layout.item_albums_category_gridview, arraylist);
        context = context1;
        itemLayout = R.layout.item_albums_category_gridview;
        mediaSource = baseimageloader;
        // Built once here and reused for every thumbnail request.
        imageOptions = (new DisplayImageOptions.Builder()).imageScaleType(mediaSource.newOptions()).showImageOnFail(R.drawable.bg_album_thumb_picture_loading).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        AlbumSection album = (AlbumSection)getItem(i);
        CategoryViewHolder categoryviewholder;
        // A fresh row looks up its views once, while a recycled row reuses the holder from its
        // tag.
        if(view == null)
        {
            view = LayoutInflater.from(context).inflate(itemLayout, null);
            categoryviewholder = new CategoryViewHolder(this);
            for(int l = 0; l < 3; l++)
                categoryviewholder.thumbViews[l] = (ImageView)view.findViewById(thumbIds[l]);

            categoryviewholder.typeIcon = (ImageView)view.findViewById(R.id.type_imgvu);
            categoryviewholder.nameText = (TextView)view.findViewById(R.id.category_name);
            categoryviewholder.countText = (TextView)view.findViewById(R.id.category_num);
            categoryviewholder.maskView = (ImageView)view.findViewById(R.id.mask_imgvu);
            view.setTag(categoryviewholder);
        } else
        {
            categoryviewholder = (CategoryViewHolder)view.getTag();
        }
        categoryviewholder.nameText.setText(album.title);
        // key holds the item count as text, set by CategoryHandler.
        categoryviewholder.countText.setText(album.key);
        // null means previews are not loaded yet or the type returned none. In that case all three
        // slots show the loading drawable.
        if(album.mediaItems == null)
        {
            for(int j = 0; j < 3; j++)
                categoryviewholder.thumbViews[j].setImageResource(R.drawable.bg_album_thumb_picture_loading);

        } else
        {
            // Thumbnails are filled from the last view backwards.
            for(int k = 0; k < 3; k++)
            {
                // Example: mediaItems[0] goes to thumbViews[2] and mediaItems[2] goes to
                // thumbViews[0]. A null slot gets the loading drawable instead.
                MediaInfo mediainfo = album.mediaItems[k];
                if(mediainfo != null)
                {
                    // The string from MediaUtils.formatTitle with mode 1 is the source passed to
                    // the image loader.
                    String s = MediaUtils.formatTitle(mediainfo, 1);
                    mediaSource.displayImage(s, categoryviewholder.thumbViews[(3 - k) - 1], imageOptions);
                } else
                {
                    categoryviewholder.thumbViews[(3 - k) - 1].setImageResource(R.drawable.bg_album_thumb_picture_loading);
                }
            }

        }
        // Keeps the mask drawn above the thumbnails.
        categoryviewholder.maskView.bringToFront();
        // date holds the type key. image, video, burst and elapsed get an icon, and any other key,
        // such as loop, hides it.
        if(album.date.compareTo("image") == 0)
        {
            categoryviewholder.typeIcon.setImageResource(R.drawable.icon_album_category_photo);
            categoryviewholder.typeIcon.setVisibility(0);
        } else
        if(album.date.compareTo("video") == 0)
        {
            categoryviewholder.typeIcon.setImageResource(R.drawable.icon_album_category_video);
            categoryviewholder.typeIcon.setVisibility(0);
        } else
        if(album.date.compareTo("burst") == 0)
        {
            categoryviewholder.typeIcon.setImageResource(R.drawable.icon_album_category_burst);
            categoryviewholder.typeIcon.setVisibility(0);
        } else
        if(album.date.compareTo("elapsed") == 0)
        {
            categoryviewholder.typeIcon.setImageResource(R.drawable.icon_album_category_timelapse);
            categoryviewholder.typeIcon.setVisibility(0);
        } else
        {
            categoryviewholder.typeIcon.setVisibility(8);
        }
        return view;
    }
}
