/*
 * Host callbacks for download, delete, info and lock actions; only the lock callback receives the
 * tapped view.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

/**
 * Callbacks during user operation.
 */
public interface AlbumActionListener {

    void onDownloadClick();

    void onDeleteClick();

    void onInfoClick();

    void onLockClick(View v);
}
