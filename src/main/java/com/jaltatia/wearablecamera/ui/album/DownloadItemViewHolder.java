/*
 * Holds the views of one download row, so getView looks them up once at inflation and bindItemView
 * can fill them on every bind. The holder is stored as the row view's tag.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadItemViewHolder {
    /**
     * 缓存缩略图
     */
    ImageView thumbnail;
    /**
     * 类型图标
     */
    ImageView typeIcon;
    /**
     * 加锁状态图标
     */
    ImageView lockIcon;
    /**
     * 文件名称标签
     */
    TextView nameText;
    /**
     * 下载进度条
     */
    ProgressBar progressBar;
    /**
     * 文件大小标签
     */
    TextView sizeText;
    /**
     * 碎片数目显示
     */
    TextView numText;
    /**
     * 文件状态标签
     */
    TextView stateText;

    /**
     * 文件错误状态显示标签
     */
    TextView errorText;

    /**
     * 重新下载
     */
    ImageView againButton;
    /**
     * 取消或完成标志图标
     */
    ImageView cancelButton;

    /**
     * AlbumDownloadAdapter实例
     */
    final AlbumDownloadAdapter adapter;

    /**
     * The view fields stay null until getView assigns them right after construction.
     */
    public DownloadItemViewHolder( AlbumDownloadAdapter adapter) {
        this.adapter = adapter;
    }

}
